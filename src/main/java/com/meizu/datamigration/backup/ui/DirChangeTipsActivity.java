/*
 * Shows a tip screen about the backup directory: a titled text plus two images chosen by locale.
 * When the file manager package is installed, buildTipText adds a colored, tappable tail to the
 * text. Tapping it creates /sdcard/backup if needed and asks the file manager to open that folder.
 * Otherwise the plain tip string is shown with no link; isFileManagerInstalled decides which path
 * is taken.
 */
package com.meizu.datamigration.backup.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meizu.datamigration.backup.utils.SimCardUtils;
import com.meizu.datamigration.meizu.R;
import com.ixnelia.obmevo.base.common.base.Services;
import com.ixnelia.obmevo.common.widget.utils.LocaleUtils;

import backup.app.BaseBackupActivity;

import flyme.support.v7.app.ActionBar;

import java.io.File;

public class DirChangeTipsActivity extends BaseBackupActivity {
    public TextView textView;
    public ImageView imageView1;
    public ImageView imageView2;
    /**
     * Built with File.separator, which gives /sdcard/backup on Android. The path is used both to
     * create the folder and as the directory extra sent to the file manager.
     */
    public static final String backupDirPath = "/sdcard" + File.separator + "backup";

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.mzbackup_dir_change_tips);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.dir_change_title);
        }
        textView = this.findViewById(R.id.dir_change_text_1);
        // Only with the file manager present does the text carry the clickable tail; otherwise the
        // same lead string is shown alone.
        boolean fileManagerInstalled = isFileManagerInstalled();
        if (fileManagerInstalled) {
            textView.setText(buildTipText());
            try {
                // A transparent highlight keeps the link's press highlight from painting over the
                // text. Any failure is ignored and the default highlight stays.
                textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            } catch (Exception e) {
            }
        } else {
            textView.setText(R.string.dir_change_text_1_text);
        }
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod; for the
        // plain string this has no visible effect.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        imageView1 = findViewById(R.id.dir_change_image_view_1);
        imageView2 = findViewById(R.id.dir_change_image_view_2);

        // Mainland Chinese gets both Chinese images. Other Chinese locales get the _zht bottom
        // image with the English file image, and every other locale gets the English images.
        if (LocaleUtils.INSTANCE.isChineseMainland(this)) {
            imageView1.setImageResource(R.drawable.dir_change_buttom_tip_view);
            imageView2.setImageResource(R.drawable.dir_change_file_tip_view);
        } else if (LocaleUtils.INSTANCE.isChineseNonMainland(this)) {
            imageView1.setImageResource(R.drawable.dir_change_buttom_tip_view_zht);
            imageView2.setImageResource(R.drawable.dir_change_file_tip_view_en);
        } else {
            imageView1.setImageResource(R.drawable.dir_change_buttom_tip_view_en);
            imageView2.setImageResource(R.drawable.dir_change_file_tip_view_en);
        }
    }

    @NonNull
    public final SpannableString buildTipText() {
        String text = getResources().getString(R.string.dir_change_text_1_text);
        String tailText = getResources().getString(R.string.dir_change_text_1_tail_text);
        // The tail follows the lead text, so every tail span covers the range from text.length()
        // to fullString.length().
        String fullString = text + tailText;
        SpannableString spannableString = new SpannableString(fullString);
        ForegroundColorSpan spanForFirstText = new ForegroundColorSpan(Services.context.getColor(R.color.fd_sys_color_on_surface_default));
        spannableString.setSpan(spanForFirstText, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 点击尾部文字时在文件管理中打开备份目录
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // mkdir creates only the last path level, and its result is not checked; the
                // intent is sent either way.
                File file = new File(backupDirPath);
                if (!file.exists()) {
                    file.mkdir();
                }
                try {
                    // A failure here, such as no activity handling this action, is printed, and
                    // the tap then does nothing else.
                    startActivity(new Intent("com.meizu.flyme.filemanager.action.VIEW_DIRECTORY").putExtra("init_directory", backupDirPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        spannableString.setSpan(clickableSpan, text.length(), fullString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan spanForSecondText = new ForegroundColorSpan(Services.context.getColor(R.color.tip_text_blue));
        spannableString.setSpan(spanForSecondText, text.length(), fullString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // When SimCardUtils.isPolestar() is true, a second color span is laid over the same tail
        // range after the blue one.
        if (SimCardUtils.isPolestar()) {
            ForegroundColorSpan spanForSecondText1 = new ForegroundColorSpan(Services.context.getColor(R.color.fd_sys_color_primary_polestar));
            spannableString.setSpan(spanForSecondText1, text.length(), fullString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    public final boolean isFileManagerInstalled() {
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo apkInfo = pm.getApplicationInfo("com.meizu.filemanager", 0);
            // getApplicationInfo throws NameNotFoundException for an absent package, and the catch
            // turns that into false.
            return apkInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
