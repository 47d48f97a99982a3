package contacts;

/** Reads vCard 3.0, the default files. */
public class VcardRestorerDefault extends VcardRestorer {
    public VcardRestorerDefault(String filePath) {
        super(filePath);
    }

    @Override
    public String getVersion() {
        return "3.0";
    }
}
