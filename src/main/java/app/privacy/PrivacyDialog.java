/*
 * Builds a non-cancellable privacy consent dialog whose body text contains a tappable
 * privacy-policy link and whose buttons are agree and quit. The constructor prepares the content
 * view once; callers then set the agree and negative listeners and call show, which attaches them
 * to a new AlertDialog. Tapping the link goes through handlePolicyClick to openPolicy, which
 * either opens the bundled policy through PolicySdk or requests the online one, depending on the
 * always-allow preference.
 */
package app.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ui.DensityUtils;

import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.SimCardUtils;
import com.meizu.datamigration.backup.utils.SystemUtils;
import com.meizu.datamigration.meizu.R;
import com.meizu.flyme.policy.sdk.PolicySdk;
import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean;
import com.meizu.flyme.policy.sdk.util.PolicySdkToolsUtils;
import com.ixnelia.obmevo.common.widget.font.BxTextView;

import e9.AlwaysAllowPrefs;

public class PrivacyDialog {
    public Context context;
    public DialogInterface.OnClickListener agreeListener;
    public DialogInterface.OnClickListener negativeListener;
    public View contentView;
    public String title;

    public PrivacyDialog(Context context, String title) {
        this.context = context;
        this.title =  title;

        // The link label is inserted into the tips format string, then found again with indexOf so
        // that only its first occurrence becomes clickable; the format string must contain it,
        // otherwise startIndex is -1.
        String policyTips = context.getString(R.string.migration_dialog_privacy_tips, context.getString(R.string.migration_privacy));
        SpannableString spannableString = new SpannableString(policyTips);
        int startIndex = policyTips.indexOf(context.getString(R.string.migration_privacy));
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Link taps pass show=false, so openPolicy chooses the online or the bundled path
                // from isNetworkAvailable.
                handlePolicyClick(PrivacyDialog.this, context, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn without an underline in a fixed blue, which is replaced by the
                // system primary color when isPolestar is true.
                ds.setUnderlineText(false);
                ds.setColor(0xFF1F7FFB);
                if (SimCardUtils.isPolestar()) {
                    ds.setColor(SystemUtils.getPrimaryColor(context));
                }
            }
        }, startIndex, startIndex + context.getString(R.string.migration_privacy).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        contentView = View.inflate(context, R.layout.privacy_content_view_layout, null);
        TextView textView = contentView.findViewById(R.id.policy_desc);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        textView.setTextColor(context.getResources().getColor(R.color.fd_sys_color_on_surface_variant_default));
        textView.setLineSpacing(DensityUtils.dpToPx(context, 4.0), 1.0F);
        // LinkMovementMethod is what lets the ClickableSpan receive taps, and a highlight color of
        // 0 keeps the tapped link from being tinted.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
        textView.setText(spannableString);
    }

    public final void openPolicy(Context context, boolean show) {
        // show=true forces the local policy; otherwise the online policy is fetched only when
        // isNetworkAvailable is true, and the fetch's result code is logged through logResult.
        if (show || !this.isNetworkAvailable(context)) {
            PolicySdk.openPolicyByMethod(context, true, context.getString(R.string.migration_privacy_raw), "pp");
        } else {
            PolicySdk.getOnlinePolicyMethod(context, PolicySdkToolsUtils.Companion.getLanguage(), "pp",
                context.getString(R.string.migration_privacy_raw), true, (PolicySdkResultBean
                    policySdkResultBean) -> logResult(policySdkResultBean));
        }
    }

    public static void logResult(PolicySdkResultBean policySdkResultBean) {
        Logger2.log("PolicySdk.getOnlinePolicyMethod", "resultCode: " + policySdkResultBean.getCode());
    }

    /**
     * Reports the AlwaysAllowPrefs flag for the context; openPolicy treats false the same as no
     * network.
     */
    public final boolean isNetworkAvailable(Context context) {
        return AlwaysAllowPrefs.isAlwaysAllow(context);
    }

    public static void handlePolicyClick(PrivacyDialog privacyDialog, Context context, boolean show) {
        privacyDialog.openPolicy(context, show);
    }

    public static void ignoreClick(DialogInterface dialog, int whichButton) {
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setAgreeListener(DialogInterface.OnClickListener listener) {
        agreeListener = listener;
    }


    public final void prepareListener(DialogInterface.OnClickListener listener) {
        if (listener == null) {
            listener = (dialog, whichButton) -> ignoreClick(dialog, whichButton);
        }
    }

    public void show() {
        prepareListener(this.agreeListener);
        prepareListener(this.negativeListener);
        // The inflated view is cast to BxTextView and used as a custom title, so the privacy_title
        // layout must have that view as its root.
        TextView tv = (BxTextView)LayoutInflater.from(context).inflate(R.layout.privacy_title, null);
        tv.setTextColor(context.getResources().getColor(R.color.fd_sys_color_on_surface_default));
        // The listeners are read from the fields at this point, so setAgreeListener and
        // setNegativeListener must run before show; setCancelable(false) keeps the dialog open
        // until a button is pressed.
        flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(context).setTitle(title).setCustomTitle(tv).setView(contentView).setCancelable(false)
                .setPositiveButton(context.getString(R.string.migartion_agree), agreeListener).setNegativeButton(context.getString(R.string.migration_quit), negativeListener);
        // The positive button style is changed only when isPolestar is true.
        if (SimCardUtils.isPolestar()) {
            builder.setButtonStyle(DialogInterface.BUTTON_POSITIVE, 3);
        }

        builder.create().show();
    }

}
