// Stand-in for the Flyme UI toolkit's flyme.support.v7.app.DialogActivity (not served): an activity shown as
// a dialog window, placed through its DialogController.
package flyme.support.v7.app;

public class DialogActivity extends AppCompatActivity {
    private DialogController dialogController;

    public DialogController getDialogController() {
        if (dialogController == null && getWindow() != null) {
            dialogController = new DialogController(getWindow());
        }
        return dialogController;
    }
}
