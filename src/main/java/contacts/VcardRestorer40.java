package contacts;

/** Reads vCard 4.0 files. */
public class VcardRestorer40 extends VcardRestorer {
    public VcardRestorer40(String filePath) {
        super(filePath);
    }

    @Override
    public String getVersion() {
        return "4.0";
    }
}
