package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.a.o;
import com.j.a.m.f_2;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.adapter.EarlyWarningAdapter;
import com.garrator.yoli.bean.WarningBean;
import com.garrator.yoli.dialog.CommonDialog;
import com.garrator.yoli.dialog.EarlyWarningDialog;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.NoticeaddParser;
import com.garrator.yoli.parser.NoticegetParser;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.ProgressDialogUtils;
import com.garrator.yoli.utils.crypto.AesCipher;
import com.garrator.yoli.utils.crypto.Md5Util;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Lists warning contacts and adds, edits and deletes them through dialogs. Every successful change
 * reloads the whole list from the server. editingWarning holds the entry in progress and
 * originalWarning the tapped one, so the failure dialogs can retry.
 */
public class EarlyWarningListActivity extends BaseActivity {

    ListView listView;

    TextView addButton;

    EarlyWarningAdapter adapter;

    WarningBean editingWarning = null;

    WarningBean originalWarning = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_early_warning_list_layout);
        initViews();
        ProgressDialogUtils.show(this);
        loadWarnings();

    }


    /**
     * Does not show the progress dialog itself. onCreate shows it before the first call, while
     * reloads after an add, update or delete run without one. Both callbacks dismiss it.
     */
    private void loadWarnings() {
        o kvArray = new o();
        kvArray.a("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        kvArray.a("userId", YoliApplication.getInstance().getUserId());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), kvArray.toString());

        com.j.a.n.f_2 req = (com.j.a.n.f_2) com.j.a.b_2.f(HttpURLs.NOTICE_GET)
                .a(this);
        ((com.j.a.n.f_2) req.a(body)).a(new com.j.a.f.e_2() {
            @Override
            public void a(f_2<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void b(f_2<String> response) {
                ProgressDialogUtils.dismiss();

                com.f.a.f_2 jsonParser = new com.f.a.f_2();
                NoticegetParser parser = jsonParser.a(response.a(), NoticegetParser.class);
                if (parser != null) {
                    // Only a matching code replaces the adapter contents and sets RESULT_OK with
                    // isListEmpty false.
                    if (parser.getCode() == EventCodes.eventCounter) {
                        adapter.clear();
                        adapter.addAll(parser.getData().getWarnSettingList());
                        adapter.notifyDataSetChanged();
                        Intent data = new Intent();
                        data.putExtra("isListEmpty", false);
                        setResult(RESULT_OK, data);
                    }
                    // Runs for any parsed response whatever its code, and empties the list when
                    // the returned one is empty.
                    if (CommonUtils.isListEmpty(parser.getData().getWarnSettingList())) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();

                    }
                }
                // Checked after every successful response, reloads included. With showAddDialog
                // set, the add dialog therefore opens again each time the list is loaded.
                if (getIntent().getBooleanExtra("showAddDialog", false))
                    addButton.performClick();
            }
        });

    }

    private void initViews() {
        addButton = findViewById(R.id.op_text_view);
        addButton.setText(getResources().getText(R.string.string_add));
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);

        listView = findViewById(R.id.list_view);
        adapter = new EarlyWarningAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WarningBean warning = adapter.getItemAt(position);
                // A copy keeps edits off the adapter's item until the reload. uId is copied
                // because update and delete send it as notifyId.
                editingWarning = new WarningBean();
                editingWarning.ID = warning.ID;
                editingWarning.setMobile(warning.getMobile());
                editingWarning.setUsername(warning.getUsername());
                editingWarning.setuId(warning.getuId());

                // Kept so the edit dialog can be reopened with the tapped values after an update
                // fails.
                originalWarning = warning;
                EarlyWarningDialog dialog = new EarlyWarningDialog(EarlyWarningListActivity.this, warning);
                dialog.setListener(new EarlyWarningDialog.EarlyWarningListener() {
                    @Override
                    public void onConfirm(String name, String phone) {
                        editingWarning.setUsername(name);
                        editingWarning.setMobile(phone);
                        updateWarning(name, phone);
                    }

                    @Override
                    public void onDelete() {
                        showDeleteConfirm();
                    }

                    @Override
                    public void cancel() {
                        editingWarning = null;
                        originalWarning = null;
                    }
                });
                dialog.show();
            }
        });

    }

    private void updateWarning(String name, String phone) {
        ProgressDialogUtils.show(this);
        o kvArray = new o();
        kvArray.a("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        kvArray.a("userId", YoliApplication.getInstance().getUserId());
        // The phone is AES-encrypted before sending; the name goes as typed.
        kvArray.a("notifyMobile", new AesCipher().encrypt(phone));
        kvArray.a("notifyName", name);
        // Requires editingWarning to have been set by an item tap; beans created by the add dialog
        // carry no uId.
        kvArray.a("notifyId", editingWarning.getuId());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), kvArray.toString());

        com.j.a.n.f_2 req = (com.j.a.n.f_2) com.j.a.b_2.f(HttpURLs.NOTICE_UPDATE)
                .a(this);
        ((com.j.a.n.f_2) req.a(body)).a(new com.j.a.f.e_2() {
            @Override
            public void a(f_2<String> response) {
                ProgressDialogUtils.dismiss();
                // A network failure during an update leads to the same error dialog as a rejected
                // update.
                showUpdateError();
            }

            @Override
            public void b(f_2<String> response) {
                ProgressDialogUtils.dismiss();

                com.f.a.f_2 jsonParser = new com.f.a.f_2();
                BaseParser addParser = jsonParser.a(response.a(), BaseParser.class);
                if (addParser != null) {
                    if (addParser.getCode() == EventCodes.eventCounter) {
                        loadWarnings();

                    } else {
                        showUpdateError();
                    }
                } else {
                    showUpdateError();
                }
            }
        });

    }


    @Override
    void handleClick(View v) {
        if (v.getId() == R.id.op_text_view) {
            // Passing null opens the dialog for a new entry; its onDelete does nothing.
            EarlyWarningDialog dialog = new EarlyWarningDialog(this, null);
            dialog.setListener(new EarlyWarningDialog.EarlyWarningListener() {
                @Override
                public void onConfirm(String name, String phone) {
                    // A fresh bean holds what was typed, so showAddError can resend a failed add
                    // unchanged.
                    editingWarning = new WarningBean();
                    editingWarning.setUsername(name);
                    editingWarning.setMobile(phone);
                    addWarning(name, phone);
                }

                @Override
                public void onDelete() {

                }

                @Override
                public void cancel() {

                }
            });
            dialog.show();
        }
    }

    private void addWarning(String name, String phone) {
        ProgressDialogUtils.show(this);
        o kvArray = new o();
        kvArray.a("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        kvArray.a("userId", YoliApplication.getInstance().getUserId());
        kvArray.a("notifyMobile", new AesCipher().encrypt(phone));
        kvArray.a("notifyName", name);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), kvArray.toString());

        com.j.a.n.f_2 req = (com.j.a.n.f_2) com.j.a.b_2.f(HttpURLs.NOTICE_ADD)
                .a(this);
        ((com.j.a.n.f_2) req.a(body)).a(new com.j.a.f.e_2() {
            @Override
            public void a(f_2<String> response) {
                ProgressDialogUtils.dismiss();
                showAddError(getResources().getString(R.string.string_early_w_add_error));
            }

            @Override
            public void b(f_2<String> response) {
                ProgressDialogUtils.dismiss();

                com.f.a.f_2 jsonParser = new com.f.a.f_2();
                BaseParser addParser = (NoticeaddParser) jsonParser.a(response.a(), NoticeaddParser.class);
                if (addParser != null) {
                    if (addParser.getCode() == EventCodes.eventCounter) {
                        loadWarnings();

                    } else {
                        // A non-matching code shows the server's message. A network failure or an
                        // unparsable body shows the local add-error string.
                        showAddError(addParser.getMsg());
                    }
                } else {
                    showAddError(getResources().getString(R.string.string_early_w_add_error));
                }
            }
        });

    }

    private void showAddError(String msg) {

        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleText(getResources().getString(R.string.dialog_warning));
        dialog.setSubtitleText(msg);

        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // Retries with the stored name and phone; cancelling drops them.
                addWarning(editingWarning.getUsername(), editingWarning.getMobile());
            }

            @Override
            public void cancel() {
                editingWarning = null;
            }
        });
        dialog.show();
    }

    private void showUpdateError() {
        CommonDialog dialog = new CommonDialog(EarlyWarningListActivity.this);
        dialog.setTitleText(getResources().getString(R.string.dialog_warning));
        dialog.setSubtitleText(getResources().getString(R.string.string_early_w_update_error));
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // Reopens the edit dialog prefilled from originalWarning, not from what was typed
                // in the failed attempt.
                EarlyWarningDialog dialog2 = new EarlyWarningDialog(EarlyWarningListActivity.this, originalWarning);
                dialog2.setListener(new EarlyWarningDialog.EarlyWarningListener() {
                    @Override
                    public void onConfirm(String name, String phone) {
                        editingWarning.setUsername(name);
                        editingWarning.setMobile(phone);
                        updateWarning(name, phone);
                    }

                    @Override
                    public void onDelete() {
                        showDeleteConfirm();
                    }

                    @Override
                    public void cancel() {
                        editingWarning = null;
                        originalWarning = null;
                    }
                });
                dialog2.show();
            }

            @Override
            public void cancel() {
                editingWarning = null;
                originalWarning = null;
            }
        });
        dialog.show();
    }

    private void showDeleteError() {
        CommonDialog dialog = new CommonDialog(EarlyWarningListActivity.this);
        dialog.setTitleText(getResources().getString(R.string.dialog_warning));
        dialog.setSubtitleText(getResources().getString(R.string.string_early_w_deleted_error));
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // Retries the delete with the same editingWarning; cancelling clears only
                // editingWarning.
                initBackButton();
            }

            @Override
            public void cancel() {
                editingWarning = null;
            }
        });
        dialog.show();
    }

    /**
     * Deletes the entry whose uId is in editingWarning, so an item must have been tapped first. A
     * network failure or any non-matching code opens showDeleteError.
     */
    private void initBackButton() {
        ProgressDialogUtils.show(this);
        o kvArray = new o();
        kvArray.a("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        kvArray.a("userId", YoliApplication.getInstance().getUserId());
        kvArray.a("notifyId", editingWarning.getuId());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), kvArray.toString());

        com.j.a.n.f_2 req = (com.j.a.n.f_2) com.j.a.b_2.f(HttpURLs.NOTICE_DELETE)
                .a(this);
        ((com.j.a.n.f_2) req.a(body)).a(new com.j.a.f.e_2() {
            @Override
            public void a(f_2<String> response) {
                ProgressDialogUtils.dismiss();
                showDeleteError();
            }

            @Override
            public void b(f_2<String> response) {
                ProgressDialogUtils.dismiss();

                com.f.a.f_2 jsonParser = new com.f.a.f_2();
                BaseParser parser = jsonParser.a(response.a(), BaseParser.class);
                if (parser != null) {
                    if (parser.getCode() == EventCodes.eventCounter) {
                        loadWarnings();
                    } else {
                        showDeleteError();
                    }
                } else {
                    showDeleteError();
                }

            }
        });


    }

    /**
     * The delete runs only after this confirmation. Cancelling keeps editingWarning and
     * originalWarning, so the entry stays selected.
     */
    private void showDeleteConfirm() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleText(getString(R.string.confirm_delete));
        dialog.setSubtitleText(getString(R.string.confirm_delete_description));
        dialog.setListener(new CommonDialog.CommonDialogListener() {

            @Override
            public void onConfirm() {
                initBackButton();
            }

            @Override
            public void cancel() {
            }
        });
        dialog.setLeftText(getString(R.string.cancel));
        dialog.setRightText(getString(R.string.determine));
        dialog.show();

    }
}
