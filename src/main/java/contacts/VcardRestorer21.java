package contacts;

/** Reads vCard 2.1 files. */
public class VcardRestorer21 extends VcardRestorer {
    public VcardRestorer21(String filePath) {
        super(filePath);
    }

    @Override
    public String getVersion() {
        return "2.1";
    }
}
