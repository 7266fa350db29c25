/*
 * Builds the settings screen: each row's click runs one action, and the two switches load their
 * initial state from AppContext preferences. Tapping the update row posts the installed version
 * code to the server. A reply containing a download URL opens the upgrade notice; any other
 * parseable reply reveals the "already checked" label, which then blocks further checks. Backup
 * and restore first go through PermissionHelper with request codes 8 and 7, and the shared
 * callback runs the action only once permission is granted. The encrypt switch defers to
 * EncryptAct and either keeps or reverts its new state depending on the result that comes back.
 */
package gov.obvovik.note.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import gov.obvovik.note.AppContext;
import gov.obvovik.note.R;
import gov.obvovik.note.ServerConfig;
import gov.obvovik.note.db.NoteDao;
import gov.obvovik.note.model.NoteItem;
import gov.obvovik.note.ui.custom.MessageDialog;
import gov.obvovik.note.ui.custom.SwitchButton;
import gov.obvovik.note.ui.dialog.BackupListDialog;
import gov.obvovik.note.ui.dialog.UpgradeNoticeDialog;
import gov.obvovik.note.util.AppMetaUtil;
import gov.obvovik.note.util.AppUtil;
import gov.obvovik.note.util.ClipboardUtil;
import gov.obvovik.note.util.DeviceUtil;
import gov.obvovik.note.util.FileUtil;
import gov.obvovik.note.util.PermissionHelper;
import gov.obvovik.note.util.StorageManager;
import gov.obvovik.note.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingAct extends BaseActivity implements View.OnClickListener
{
    private TextView toolbarTitle;
    private RelativeLayout updateRl, officialWebsiteRl, wechatRl, sinaRl, scoredRl, privacyRl, backupRl, recoveryRl;
    private SwitchButton encryptSwitch, resetDailyNoteSwitch;
    private TextView appDescTv;
    private TextView checkedVersionTv;
    /**
     * The version-check call in flight. It is kept so that checkUpdate and onDestroy can cancel
     * it; it stays null until the first check.
     */
    private Call call;
    /**
     * Created lazily by getNoteStore; read it through that method, not directly.
     */
    private NoteDao noteStore;

    /**
     * A new OkHttpClient is built for each check, and the request is form-encoded with versionCode
     * as its only field.
     */
    private void requestVersionInfo()
    {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("versionCode", String.valueOf(AppUtil.getVersionCode(this)));
        Request request = new Request.Builder()
                .url(ServerConfig.getInstance().checkUpdateUrl)
                .post(formBuilder.build())
                .build();
        call = client.newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // The body is read on OkHttp's background thread because string() consumes the
                // stream. Only the resulting text is handed to the UI thread.
                final String body = response.body().string();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // JSON errors, including a reply that has downloadUrl but lacks
                        // versionName or versionMsg, are only printed, so the screen stays
                        // unchanged.
                        try
                        {
                            JSONObject object = new JSONObject(body);
                            if (object.has("downloadUrl"))
                            {
                                String downloadUrl = object.getString("downloadUrl");
                                String versionName = object.getString("versionName");
                                String versionMsg = object.getString("versionMsg");
                                openUpgradeNotice(versionMsg, downloadUrl, versionName);
                            }
                            else
                            {
                                checkedVersionTv.setVisibility(View.VISIBLE);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onFailure(final Call call, IOException e)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A cancelled call (from checkUpdate or onDestroy) also ends up in
                        // onFailure, so the error toast is shown only for real network failures.
                        if (!call.isCanceled())
                        {
                            Toast.makeText(SettingAct.this, getString(R.string.error_network_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates the NoteDao on first use and reuses that instance for the rest of the activity's
     * life.
     */
    private NoteDao getNoteStore()
    {
        if (this.noteStore == null)
        {
            this.noteStore = new NoteDao(this);
        }
        return this.noteStore;
    }

    private List<NoteItem> getNotes()
    {
        return getNoteStore().loadAllNotes();
    }

    private void openOfficialWebsite()
    {
        Intent i = new Intent();
        i.setClass(this, CustomWebView_Act.class);
        i.putExtra("urlpath", "http://www.quillworks.example");
        i.putExtra("title", "Quillworks");
        startActivity(i);
        overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
    }

    private void openPrivacyPolicy()
    {
        Intent i = new Intent();
        i.setClass(this, CustomWebView_Act.class);
        i.putExtra("urlpath", "http://www.quillworks.example/privacy");
        i.putExtra("title", "");
        startActivity(i);
        overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
    }

    private void openMarketRating()
    {
        try
        {
            // The market: scheme needs an installed store app to handle it. If none is installed,
            // startActivity throws and the catch shows a toast instead.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        catch (Exception e)
        {
            ToastUtil.showToast(this, "未安装市场", Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    /**
     * Starts UpgradeNoticeDialog as an activity, passing the server's message, download URL and
     * version name under the extras keys mess, downloadUrl and versionName.
     */
    private void openUpgradeNotice(String mess, String downloadUrl, String versionName)
    {
        try
        {
            Intent i = new Intent(this, UpgradeNoticeDialog.class);
            i.putExtra("mess", mess);
            i.putExtra("downloadUrl", downloadUrl);
            i.putExtra("versionName", versionName);
            startActivity(i);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initToolbar()
    {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.setting_title_name));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so that only the custom toolbar_title TextView shows the
        // screen name.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.note_back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                // The reverse transition pairs with the tran_next animations used when this
                // screen's children are opened.
                overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
            }
        });
    }

    private void initViews()
    {
        updateRl = (RelativeLayout) findViewById(R.id.update_rl);
        checkedVersionTv = (TextView) findViewById(R.id.checked_version_tv);
        appDescTv = (TextView) findViewById(R.id.app_desc_tv);
        scoredRl = (RelativeLayout) findViewById(R.id.scored_rl);
        privacyRl = (RelativeLayout) findViewById(R.id.privacy_rl);
        resetDailyNoteSwitch = (SwitchButton) findViewById(R.id.switch_btn);
        encryptSwitch = (SwitchButton) findViewById(R.id.encrypt_btn);
        officialWebsiteRl = (RelativeLayout) findViewById(R.id.offical_website_rl);
        wechatRl = (RelativeLayout) findViewById(R.id.wechat_rl);
        sinaRl = (RelativeLayout) findViewById(R.id.sina_rl);
        backupRl = (RelativeLayout) findViewById(R.id.backup_rl);
        recoveryRl = (RelativeLayout) findViewById(R.id.recovery_rl);

        backupRl.setOnClickListener(this);
        recoveryRl.setOnClickListener(this);
        updateRl.setOnClickListener(this);
        officialWebsiteRl.setOnClickListener(this);
        wechatRl.setOnClickListener(this);
        sinaRl.setOnClickListener(this);
        scoredRl.setOnClickListener(this);
        privacyRl.setOnClickListener(this);
        findViewById(R.id.website_logo_iv).setOnClickListener(this);
        // For example, version name 2.1 with version code 15 gives "For Android V2.1   build 15".
        appDescTv.setText("For Android V" + AppUtil.getVersionName(this) + "   "
                + "build " + AppUtil.getVersionCode(this));
        // Both switches are set from preferences before any listener is attached, so loading the
        // saved state does not write it back or launch EncryptAct.
        resetDailyNoteSwitch.setChecked(isResetDailyNoteEnabled());
        encryptSwitch.setChecked(isEncryptEnabled());

        resetDailyNoteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                saveResetDailyNoteSetting(isChecked);

            }
        });
        // A click listener is used here instead of a checked-change listener, so only a user tap
        // starts EncryptAct. The programmatic setChecked in onActivityResult does not re-trigger
        // it.
        encryptSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent encryptIntent = new Intent(SettingAct.this, EncryptAct.class);
                // isCreate carries the switch state as read at click time. If the switch reads
                // checked, isCreate is true; otherwise it is false.
                if (encryptSwitch.isChecked())
                {
                    encryptIntent.putExtra("isCreate", true);
                }
                else
                {
                    encryptIntent.putExtra("isCreate", false);
                }
                startActivityForResult(encryptIntent, 100);
                overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
            }
        });
    }

    // 7 = restore from backup, 8 = create backup
    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback()
    {
        // Only called for granted requests; a denial never reaches this callback.
        @Override
        public void onPermissionGranted(int requestCode)
        {
            switch (requestCode)
            {
                case 7:
                {
                    showRecoveryDialog();
                    break;
                }
                case 8:
                {
                    startBackup();
                    break;
                }
            }
        }
    };

    private void showRecoveryDialog()
    {
        // The same folder that backupNotes writes to, so restore lists exactly the backup files
        // that were created.
        String backupPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QuillNote/backup";
        List<String> children = StorageManager.getInstance().listSecondaryFiles(backupPath);
        // A null or empty listing ends here with a toast and no dialog.
        if (children == null || children.size() == 0)
        {
            ToastUtil.showToast(this, "没有发现备份文件~", Toast.LENGTH_SHORT);
            return;
        }
        Dialog dialog = new BackupListDialog(this, R.style.Dialog, children);
        dialog.setContentView(R.layout.dialog_date_recovery_);
        dialog.show();
    }

    private void saveEncryptSetting(boolean enable)
    {
        AppContext.putBoolean("appEncrypt", enable);
    }

    private void saveResetDailyNoteSetting(boolean enable)
    {
        AppContext.putBoolean("resetDailyNote", enable);
    }

    private void backupNotes(JSONArray jsonNotes)
    {
        // If the folder is missing, mkdir creates it before the write.
        String backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QuillNote/backup";
        File file = new File(backupDir);
        if (!file.exists())
        {
            file.mkdir();
        }
        // Each backup file name is a compact timestamp followed by ".2nd", so separate backups get
        // distinct names unless two run within the timestamp's resolution.
        String fileName = DeviceUtil.getCurrentTimestampCompact() + ".2nd";
        // The notes are written as a single JSON array string; the encryption is done by FileUtil.
        // A success shows a message dialog, and a failure shows a toast.
        if (FileUtil.writeEncryptedTextFile(jsonNotes.toString(), backupDir, fileName))
        {
            Dialog dialog = new MessageDialog(this, R.style.Dialog, getResources().getString(R.string.setting_backup_success));
            dialog.show();
        }
        else
        {
            ToastUtil.showToast(this, "备份失败!", Toast.LENGTH_SHORT);
        }
    }

    private void startBackup()
    {
        // A null or empty note list stops here with a toast before any file is touched.
        List<NoteItem> notes = getNotes();
        if (notes == null || notes.size() == 0)
        {
            ToastUtil.showToast(this, "没有可备份的内容!", Toast.LENGTH_SHORT);
            return;
        }
        JSONArray jsonNotes = notesToJson(notes);
        if (jsonNotes != null)
        {
            backupNotes(jsonNotes);
        }
        else
        {
            ToastUtil.showToast(this, "备份失败!", Toast.LENGTH_SHORT);
        }
    }

    private void checkUpdate()
    {
        // Once the "already checked" label is visible, later taps do nothing, so at most one
        // successful no-update check is shown per screen instance.
        if (checkedVersionTv.isShown())
        {
            return;
        }
        if (call != null)
        {
            // Cancelling the previous call first means its onFailure skips the error toast when a
            // new request replaces it.
            call.cancel();
        }
        requestVersionInfo();
    }

    /**
     * Each note becomes one JSON object with seven fields. A JSONException stops the loop, and the
     * notes added so far are returned rather than null.
     */
    private JSONArray notesToJson(List<NoteItem> notes)
    {
        JSONArray jsonNotes = null;
        try
        {
            jsonNotes = new JSONArray();
            for (int i = 0; i < notes.size(); i++)
            {
                NoteItem item = notes.get(i);
                JSONObject note = new JSONObject();
                note.put("noteId", item.getNoteId());
                note.put("noteContent", item.getContent());
                note.put("noteColor", item.getColorIndex());
                note.put("isDel", item.getDelFlag());
                note.put("isDaily", item.getDaily());
                note.put("remindDate", item.getRemindDate());
                note.put("noteSort", item.getSort());
                jsonNotes.put(note);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonNotes;
    }

    private boolean isEncryptEnabled()
    {
        return AppContext.getBoolean("appEncrypt");
    }

    private boolean isResetDailyNoteEnabled()
    {
        return AppContext.getBoolean("resetDailyNote");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This branches on resultCode, not requestCode: only a result code of 100 with a boolean
        // "result" extra is handled. True stores the switch's current state as appEncrypt; false
        // flips the switch back.
        if (resultCode == 100)
        {
            Bundle bundle = data.getExtras();
            boolean result = bundle.getBoolean("result");
            if (result)
            {
                saveEncryptSetting(encryptSwitch.isChecked());
            }
            else
            {
                encryptSwitch.setChecked(!encryptSwitch.isChecked());
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.wechat_rl:
                ClipboardUtil.copyText("quillworks", SettingAct.this);
                ToastUtil.showShortToast(this, "ID已复制，打开微信至添加朋友处粘贴并申请");
                break;
            case R.id.sina_rl:
                ClipboardUtil.copyText("inkfern", SettingAct.this);
                ToastUtil.showShortToast(this, "ID已复制，在微博搜索处粘贴搜索并关注");
                break;
            case R.id.offical_website_rl:
                openOfficialWebsite();
                break;
            case R.id.scored_rl:
                openMarketRating();
                break;
            case R.id.update_rl:
                checkUpdate();
                break;
            case R.id.privacy_rl:
                openPrivacyPolicy();
                break;
            case R.id.website_logo_iv:
                // Shows the value of the UMENG_CHANNEL manifest meta-data entry.
                ToastUtil.showToast(this, "来源于:  " + AppMetaUtil.getMetaData(this, "UMENG_CHANNEL"), Toast.LENGTH_SHORT);
                break;
            case R.id.recovery_rl:
                // Restore and backup only run through permissionCallback, after PermissionHelper
                // reports the permission as granted for code 7 or 8.
                PermissionHelper.requestPermission(this, 7, permissionCallback);
                break;
            case R.id.backup_rl:
                PermissionHelper.requestPermission(this, 8, permissionCallback);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        // The toolbar is set up before the views; initViews needs setContentView to have run so
        // that findViewById can find each row.
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops the pending version check from updating this destroyed activity. The
        // resulting onFailure sees isCanceled and shows no toast.
        if (call != null)
        {
            call.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Forwards to PermissionHelper, which calls permissionCallback with the request code when
        // the request is granted.
        PermissionHelper.handlePermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
    }
}
