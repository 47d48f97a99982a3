// Stand-in for the Flyme UI toolkit's flyme.support.v7.app.AlertDialog and its Builder (not served): the
// AppCompat AlertDialog, plus the toolkit's extras (item list with a cancel row, button style, title gravity).
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class AlertDialog extends androidx.appcompat.app.AlertDialog {
    private final SparseIntArray buttonStyles = new SparseIntArray();
    private int titleGravity = -1;

    public AlertDialog(Context context) {
        super(context);
    }

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /** Style of a button (BUTTON_POSITIVE ...); any style but 0 shows the button's text bold. */
    public void setButtonStyle(int whichButton, int style) {
        buttonStyles.put(whichButton, style);
        applyButtonStyles();
    }

    public void setTitleGravity(int gravity) {
        titleGravity = gravity;
        applyTitleGravity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyButtonStyles();
        applyTitleGravity();
    }

    private void applyButtonStyles() {
        for (int i = 0; i < buttonStyles.size(); i++) {
            Button button = getButton(buttonStyles.keyAt(i));
            if (button != null) {
                button.setTypeface(null, buttonStyles.valueAt(i) != 0 ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
    }

    private void applyTitleGravity() {
        TextView title = findViewById(androidx.appcompat.R.id.alertTitle);
        if (title != null && titleGravity != -1) {
            title.setGravity(titleGravity);
        }
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private CharSequence title;
        private View customTitle;
        private CharSequence message;
        private int iconId;
        private Drawable icon;
        private int iconAttrId;
        private View view;
        private boolean cancelable = true;
        private OnCancelListener onCancelListener;
        private OnDismissListener onDismissListener;
        private final SparseArray<CharSequence> buttonTexts = new SparseArray<>();
        private final SparseArray<OnClickListener> buttonListeners = new SparseArray<>();
        private final SparseIntArray buttonStyles = new SparseIntArray();
        private int titleGravity = -1;
        private CharSequence[] items;
        private OnClickListener itemsListener;
        private boolean itemsCancelRow;
        private ColorStateList[] itemColors;
        private int checkedItem = -1;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setCustomTitle(View customTitle) {
            this.customTitle = customTitle;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIconAttribute(int attrId) {
            this.iconAttrId = attrId;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setButton(BUTTON_POSITIVE, context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            return setButton(BUTTON_POSITIVE, text, listener);
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            return setButton(BUTTON_NEGATIVE, context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            return setButton(BUTTON_NEGATIVE, text, listener);
        }

        public Builder setNeutralButton(int textId, OnClickListener listener) {
            return setButton(BUTTON_NEUTRAL, context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            return setButton(BUTTON_NEUTRAL, text, listener);
        }

        private Builder setButton(int which, CharSequence text, OnClickListener listener) {
            buttonTexts.put(which, text);
            buttonListeners.put(which, listener);
            return this;
        }

        /** See {@link AlertDialog#setButtonStyle}. */
        public Builder setButtonStyle(int whichButton, int style) {
            buttonStyles.put(whichButton, style);
            return this;
        }

        public Builder setTitleGravity(int gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            return setItems(items, listener, false, null);
        }

        /**
         * A list of items; a tap hands the item's index to the listener and closes the dialog. With
         * cancelRow a last "cancel" row closes it without calling the listener. colors[i] colors row i
         * (the cancel row takes the color after the items').
         */
        public Builder setItems(CharSequence[] items, OnClickListener listener, boolean cancelRow,
                ColorStateList[] colors) {
            this.items = items;
            this.itemsListener = listener;
            this.itemsCancelRow = cancelRow;
            this.itemColors = colors;
            return this;
        }

        /**
         * A single-choice list of the array's items with checkedItem marked; a tap marks the item and
         * hands its index to the listener (the dialog stays open).
         */
        public Builder setSingleChoiceItems(int itemsId, int checkedItem, OnClickListener listener) {
            this.items = context.getResources().getTextArray(itemsId);
            this.itemsListener = listener;
            this.itemsCancelRow = false;
            this.itemColors = null;
            this.checkedItem = checkedItem;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context, themeResId);
            if (customTitle != null) {
                dialog.setCustomTitle(customTitle);
            } else if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            } else if (iconId != 0) {
                dialog.setIcon(iconId);
            } else if (iconAttrId != 0) {
                dialog.setIconAttribute(iconAttrId);
            }
            if (items != null) {
                dialog.setView(createItemList(dialog));
            } else if (view != null) {
                dialog.setView(view);
            }
            for (int i = 0; i < buttonTexts.size(); i++) {
                int which = buttonTexts.keyAt(i);
                dialog.setButton(which, buttonTexts.valueAt(i), buttonListeners.get(which));
            }
            for (int i = 0; i < buttonStyles.size(); i++) {
                dialog.setButtonStyle(buttonStyles.keyAt(i), buttonStyles.valueAt(i));
            }
            if (titleGravity != -1) {
                dialog.setTitleGravity(titleGravity);
            }
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private ListView createItemList(final AlertDialog dialog) {
            final int count = items.length;
            final CharSequence[] rows = new CharSequence[itemsCancelRow ? count + 1 : count];
            System.arraycopy(items, 0, rows, 0, count);
            if (itemsCancelRow) {
                rows[count] = context.getText(android.R.string.cancel);
            }
            final boolean singleChoice = checkedItem >= 0;
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<CharSequence>(context,
                    singleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, rows) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    if (itemColors != null && position < itemColors.length && itemColors[position] != null) {
                        row.setTextColor(itemColors[position]);
                    }
                    return row;
                }
            });
            if (singleChoice) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setItemChecked(checkedItem, true);
            }
            list.setOnItemClickListener((parent, rowView, position, id) -> {
                if (position < count && itemsListener != null) {
                    itemsListener.onClick(dialog, position);
                }
                if (!singleChoice) {
                    dialog.dismiss();
                }
            });
            return list;
        }
    }
}
