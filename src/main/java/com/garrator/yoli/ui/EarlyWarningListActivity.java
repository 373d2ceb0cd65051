/*
 * Manages a list of warning contacts, each a name and a mobile number, loaded from NOTICE_GET. The
 * add button opens an empty EarlyWarningDialog, and tapping a row opens it filled in for editing
 * or deletion. Every request posts JSON with the MD5 of the token and the userId. Add and update
 * also send the phone encrypted with AesCipher, and every write that succeeds calls loadWarnings
 * again. editingWarning holds the entry being written and originalWarning the row that was tapped;
 * the error dialogs read both when they offer a retry. A list load with the success code sets
 * RESULT_OK with an isListEmpty extra.
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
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

public class EarlyWarningListActivity extends BaseActivity {

    ListView listView;

    TextView addButton;

    /**
     * Holds the rows shown in listView; loadWarnings clears and refills it.
     */
    EarlyWarningAdapter adapter;

    /**
     * Holds the entry being added, updated or deleted. updateWarning and initBackButton read its
     * uId as notifyId, and showAddError reads its name and mobile to retry, so it must be set
     * before those calls. The cancel paths set it back to null.
     */
    WarningBean editingWarning = null;

    /**
     * The unchanged row that was tapped; showUpdateError uses it to fill the edit dialog again on
     * retry.
     */
    WarningBean originalWarning = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_early_warning_list_layout);
        initViews();
        // loadWarnings only dismisses a progress dialog, so only this first load shows one.
        // Reloads after a write run with no dialog, because the write callback dismisses its own
        // dialog first.
        ProgressDialogUtils.show(this);
        loadWarnings();

    }


    /**
     * Posts the token hash and userId. On a network error it only dismisses the dialog, so the
     * list and the activity result stay as they were.
     */
    private void loadWarnings() {
        JsonObject kvArray = new JsonObject();
        kvArray.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        kvArray.addProperty("userId", YoliApplication.getInstance().getUId());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), kvArray.toString());

        PostRequest<String> req = OkGo.<String>post(HttpURLs.NOTICE_GET)
                .tag(this);
        req.upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();

                Gson jsonParser = new Gson();
                NoticegetParser parser = jsonParser.fromJson(response.body(), NoticegetParser.class);
                if (parser != null) {
                    // Only a matching code replaces the adapter contents and sets RESULT_OK with
                    // isListEmpty telling whether the returned list is empty.
                    if (parser.getCode() == EventCodes.successCode) {
                        adapter.clear();
                        // Reads getData() without a null check, so it assumes a response with the
                        // success code always carries data.
                        adapter.addAll(parser.getData().getWarnSettingList());
                        adapter.notifyDataSetChanged();
                        Intent data = new Intent();
                        data.putExtra("isListEmpty", CommonUtils.isListEmpty(parser.getData().getWarnSettingList()));
                        setResult(RESULT_OK, data);
                    }
                    // Runs for any parsed response carrying data whatever its code, and empties the
                    // list when the returned one is empty.
                    if (parser.getData() != null && CommonUtils.isListEmpty(parser.getData().getWarnSettingList())) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();

                    }
                }
                // Checked after every successful response, reloads included. The showAddDialog
                // extra is removed once used, so the add dialog opens only on the first load.
                if (getIntent().getBooleanExtra("showAddDialog", false)) {
                    getIntent().removeExtra("showAddDialog");
                    addButton.performClick();
                }
            }
        });

    }

    private void initViews() {
        addButton = findViewById(R.id.op_text_view);
        addButton.setText(getResources().getText(R.string.string_add));
        addButton.setVisibility(View.VISIBLE);
        // The activity is the click listener for the add button; handleClick tells this button
        // apart by its op_text_view id.
        addButton.setOnClickListener(this);

        listView = findViewById(R.id.list_view);
        adapter = new EarlyWarningAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WarningBean warning = adapter.getItemAt(position);
                // Copies ID, mobile, username and uId into a new bean, so edits made in the dialog
                // never change the adapter's item. The tapped item itself is kept in
                // originalWarning.
                editingWarning = new WarningBean();
                editingWarning.ID = warning.ID;
                editingWarning.setMobile(warning.getMobile());
                editingWarning.setUsername(warning.getUsername());
                editingWarning.setuId(warning.getuId());

                originalWarning = warning;
                EarlyWarningDialog dialog = new EarlyWarningDialog(EarlyWarningListActivity.this, warning);
                dialog.setListener(new EarlyWarningDialog.EarlyWarningListener() {
                    @Override
                    public void onConfirm(String name, String phone) {
                        editingWarning.setUsername(name);
                        editingWarning.setMobile(phone);
                        // The name and phone are saved into editingWarning before the request, so
                        // a retry can reuse them.
                        updateWarning(name, phone);
                    }

                    @Override
                    public void onDelete() {
                        // Delete always goes through a confirmation dialog before initBackButton
                        // sends the request.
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

    /**
     * Sends the new name in plain text, the phone encrypted, and editingWarning's uId as notifyId.
     * A success code reloads the list, while a network error, another code or an unparsed body all
     * lead to showUpdateError.
     */
    private void updateWarning(String name, String phone) {
        ProgressDialogUtils.show(this);
        JsonObject kvArray = new JsonObject();
        kvArray.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        kvArray.addProperty("userId", YoliApplication.getInstance().getUId());
        kvArray.addProperty("notifyMobile", new AesCipher().encrypt(phone));
        kvArray.addProperty("notifyName", name);
        kvArray.addProperty("notifyId", editingWarning.getuId());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), kvArray.toString());

        PostRequest<String> req = OkGo.<String>post(HttpURLs.NOTICE_UPDATE)
                .tag(this);
        req.upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
                showUpdateError();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();

                Gson jsonParser = new Gson();
                BaseParser addParser = jsonParser.fromJson(response.body(), BaseParser.class);
                if (addParser != null) {
                    if (addParser.getCode() == EventCodes.successCode) {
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
        // Opening the dialog with a null warning gives an empty form. The new bean built on
        // confirm has no uId, which addWarning does not need.
        if (v.getId() == R.id.op_text_view) {
            EarlyWarningDialog dialog = new EarlyWarningDialog(this, null);
            dialog.setListener(new EarlyWarningDialog.EarlyWarningListener() {
                @Override
                public void onConfirm(String name, String phone) {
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

    /**
     * Same body as updateWarning but without notifyId. A success code reloads the list, another
     * code shows the server's message, and a network error or unparsed body shows a fixed
     * add-error string.
     */
    private void addWarning(String name, String phone) {
        ProgressDialogUtils.show(this);
        JsonObject kvArray = new JsonObject();
        kvArray.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        kvArray.addProperty("userId", YoliApplication.getInstance().getUId());
        kvArray.addProperty("notifyMobile", new AesCipher().encrypt(phone));
        kvArray.addProperty("notifyName", name);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), kvArray.toString());

        PostRequest<String> req = OkGo.<String>post(HttpURLs.NOTICE_ADD)
                .tag(this);
        req.upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
                showAddError(getResources().getString(R.string.string_early_w_add_error));
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();

                Gson jsonParser = new Gson();
                // The body is parsed as NoticeaddParser, but only the code and message from
                // BaseParser are read.
                BaseParser addParser = (NoticeaddParser) jsonParser.fromJson(response.body(), NoticeaddParser.class);
                if (addParser != null) {
                    if (addParser.getCode() == EventCodes.successCode) {
                        loadWarnings();

                    } else {
                        showAddError(addParser.getMsg());
                    }
                } else {
                    showAddError(getResources().getString(R.string.string_early_w_add_error));
                }
            }
        });

    }

    /**
     * Confirm sends the add again with the name and phone saved in editingWarning, and cancel
     * drops them. The message comes from the caller, so it may be the server's text.
     */
    private void showAddError(String msg) {

        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleText(getResources().getString(R.string.dialog_warning));
        dialog.setSubtitleText(msg);

        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                addWarning(editingWarning.getUsername(), editingWarning.getMobile());
            }

            @Override
            public void cancel() {
                editingWarning = null;
            }
        });
        dialog.show();
    }

    /**
     * Confirm opens the edit dialog again, filled from originalWarning rather than from the values
     * the user entered. Its listener repeats the one set on row tap, so a second failure leads
     * back here.
     */
    private void showUpdateError() {
        CommonDialog dialog = new CommonDialog(EarlyWarningListActivity.this);
        dialog.setTitleText(getResources().getString(R.string.dialog_warning));
        dialog.setSubtitleText(getResources().getString(R.string.string_early_w_update_error));
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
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

    /**
     * Confirm retries the delete for the same editingWarning. Cancel clears only editingWarning,
     * so originalWarning keeps the last tapped row.
     */
    private void showDeleteError() {
        CommonDialog dialog = new CommonDialog(EarlyWarningListActivity.this);
        dialog.setTitleText(getResources().getString(R.string.dialog_warning));
        dialog.setSubtitleText(getResources().getString(R.string.string_early_w_deleted_error));
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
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
     * Posts a NOTICE_DELETE request with editingWarning's uId as notifyId. A success code reloads
     * the list, and any failure shows showDeleteError, whose confirm calls this method again.
     */
    private void initBackButton() {
        ProgressDialogUtils.show(this);
        JsonObject kvArray = new JsonObject();
        kvArray.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        kvArray.addProperty("userId", YoliApplication.getInstance().getUId());
        kvArray.addProperty("notifyId", editingWarning.getuId());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), kvArray.toString());

        PostRequest<String> req = OkGo.<String>post(HttpURLs.NOTICE_DELETE)
                .tag(this);
        req.upRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                ProgressDialogUtils.dismiss();
                showDeleteError();
            }

            @Override
            public void onSuccess(Response<String> response) {
                ProgressDialogUtils.dismiss();

                Gson jsonParser = new Gson();
                BaseParser parser = jsonParser.fromJson(response.body(), BaseParser.class);
                if (parser != null) {
                    if (parser.getCode() == EventCodes.successCode) {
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
     * Confirm sends the delete. Cancel changes nothing, so editingWarning and originalWarning keep
     * the row that was tapped.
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
        // The left button is labelled cancel and the right button confirms, which matches cancel
        // and onConfirm in the listener above.
        dialog.setLeftText(getString(R.string.cancel));
        dialog.setRightText(getString(R.string.determine));
        dialog.show();

    }
}
