/*
 * Shows the user's associated users in a list and keeps the list in step with what the server and
 * the detail screen report. onCreate builds the list and its adapter first, then posts the user id
 * and a hashed token to the region-user endpoint. A successful reply replaces the cached
 * RegionUser rows and the adapter contents, or shows the no-friends placeholder when the list is
 * empty. Tapping a row opens the detail screen for a result, which can remove that row (result
 * 100) or update its remark name (result 101).
 */
package com.garrator.yoli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.garrator.yoli.R;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.adapter.LinkListAdapter;
import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.LinkAddParser;
import com.garrator.yoli.ui.view.PlaceHolderView;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LinkListActivity extends BaseActivity {
    private static final String TAG = "LinkListActivity";
    ListView listView;
    LinkListAdapter adapter;
    PlaceHolderView placeHolderView;

    /**
     * Request code for the detail screen; onActivityResult acts only on results that carry this
     * code.
     */
    static final int REQUEST_CODE = 1;

    @Override
    void handleClick(View view) {

    }

    // Loads the associated users, replaces the cached copies and refreshes the list
    private void initBackButton() {
        JsonObject user = new JsonObject();
        user.addProperty("userId", YoliApplication.getInstance().getUId());
        // The token goes out as its MD5 hash while userId is sent as is.
        user.addProperty("token", Md5Util.md5(YoliApplication.getInstance().getToken()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), user.toString());
        // Tagging the request with this activity lets OkGo find or cancel it by that tag.
        PostRequest<String> request = OkGo.<String>post(HttpURLs.REGION_USER).tag(this);
        request = request.upRequestBody(body);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson parser = new Gson();
                LinkAddParser userRegionParser = parser.fromJson(response.body(), LinkAddParser.class);
                // Only a parsed reply whose code equals EventCodes.successCode changes anything.
                // Otherwise the cached rows and the list stay as they were.
                if (userRegionParser != null && userRegionParser.getCode() == EventCodes.successCode) {
                    // Every cached RegionUser row is deleted before the new list is checked, so a
                    // success reply with no associates leaves the table empty.
                    DbManager.getDatabase().deleteAll(RegionUser.class);

                    // The saved rows and the application's copies both come from the same
                    // associate list, so the two stay consistent.
                    if (!CommonUtils.isListEmpty(userRegionParser.getData().getAssociate())) {
                        DbManager.getDatabase().save(userRegionParser.getData().getAssociate());
                        for (RegionUser user : userRegionParser.getData().getAssociate()) {
                            YoliApplication.getInstance().updateRegionUser(user);
                        }
                    }

                    ArrayList<RegionUser> users = userRegionParser.getData().getAssociate();
                    if (!CommonUtils.isListEmpty(users)) {
                        // Clearing before addAll makes the reply replace the rows instead of
                        // appending to them.
                        adapter.clear();
                        adapter.addAll(users);
                        adapter.notifyDataSetChanged();
                    } else {
                        placeHolderView.showNoFriends();
                    }
                }
            }
        });

    }


    private void initViews() {
        placeHolderView = findViewById(R.id.no_data);
        listView = findViewById(R.id.list_view);
        adapter = new LinkListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RegionUser bean = adapter.getItemAt(position);
                Intent intent = new Intent();
                intent.setClass(LinkListActivity.this, AssociatedListDetailActivity.class);
                // The row's RegionUser travels to the detail screen under "user", the same key
                // read back from the result.
                intent.putExtra("user", bean);
                launchIntentForResult(intent, REQUEST_CODE);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            // Result 100 removes the returned user from the list; adapter.remove matches it
            // against the existing rows.
            if (resultCode == 100) {
                RegionUser userUnbind = data.getParcelableExtra("user");
                if (userUnbind != null) {
                    adapter.remove(userUnbind);
                    adapter.notifyDataSetChanged();

                    // Removing the last row leaves an empty list, so the placeholder takes its
                    // place.
                    if (adapter.getCount() <= 0) {
                        placeHolderView.showNoFriends();
                    }
                }
            } else if (resultCode == 101) {

                // Result 101 copies the returned remark name onto the first row that equals the
                // returned user. A null or empty remark is stored as "".
                RegionUser user = data.getParcelableExtra("user");
                if (user != null) {
                    for (RegionUser existing : adapter.getData()) {
                        if (existing.equals(user)) {
                            existing.setRemarkName(TextUtils.isEmpty(user.getRemarkName()) ? "" : user.getRemarkName());
                            break;

                        }
                    }
                    // The refresh runs even when no row matched, which leaves the list as it was.
                    adapter.notifyDataSetChanged();
                }
            }


        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_list_layout);
        // initViews must run first, because the network callback writes to adapter and
        // placeHolderView.
        initViews();
        initBackButton();
    }


}
