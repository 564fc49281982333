/*
 * Lists downloadable sticker packs in a two-column grid, loading the catalogue page by page from
 * CATALOGUE_SERVER as the user scrolls. When the device is online at creation, a type-2 header
 * entry is added and the first page is requested behind a blocking dialog. The scroll listener
 * asks for the next page once the last row is visible and the loading flag allows it, appending a
 * null entry as a loading row. The response handler parses each JSON item into a StickerData,
 * removes that null row, creates the adapter on the first page or refreshes it later, then
 * advances page_no and re-enables loading. A RESULT_OK from a child activity started with request
 * code 2 is passed on and this screen closes.
 */
package landevan.photopip.magiceffects.photoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import landevan.photopip.magiceffects.photoeditor.R;
import landevan.photopip.magiceffects.photoeditor.adapter.DownloadStickerGridAdapter;
import landevan.photopip.magiceffects.photoeditor.object.StickerData;
import landevan.photopip.magiceffects.photoeditor.utils.ConnectionDetector;

public class DownloadTask extends AppCompatActivity {
    // the sticker catalogue server's base address
    public static String CATALOGUE_SERVER = "http://api.stickers.duapps.com";

    /**
     * Layout metrics refreshed on each downward scroll to decide whether the end of the list is on
     * screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    Toolbar toolbar;
    RecyclerView gridSticker;
    GridLayoutManager mLayoutManager;
    DownloadStickerGridAdapter downloadStickerGridAdapter;
    Boolean isInternetPresent = false;
    /**
     * Allows only one page request at a time: cleared when a scroll triggers a request, set again
     * after a non-empty page or a failure.
     */
    private boolean loading = true;
    FrameLayout adBar;
    /**
     * Next page number sent as pno; it starts at 0 and advances only after a page with at least
     * one item.
     */
    int page_no = 0;
    Handler second;
    ProgressDialog pd;
    ArrayList<StickerData> stickerDatas = new ArrayList<>();
    ConnectionDetector cd;
    /**
     * Records whether the current request shows the blocking dialog, so the handler callbacks know
     * whether to show and dismiss it.
     */
    boolean isprogress;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity);
        init();
    }

    public void init() {
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        for (int j = 0; j < toolbar.getChildCount(); ++j) {
            View view = toolbar.getChildAt(j);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                Typeface titleFont = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
                if (textView.getText().equals(getTitle())) {
                    textView.setTypeface(titleFont);
                    textView.setTextSize(16);
                    break;
                }
            }
        }
        getSupportActionBar().setTitle("STICKERS");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridSticker = findViewById(R.id.gridSticker);
        mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        gridSticker.setLayoutManager(mLayoutManager);
        // Without a connection at creation no request is made and no adapter is ever attached, so
        // the grid stays empty.
        if (isInternetPresent) {
            StickerData st = new StickerData();
            st.setType(2);
            stickerDatas.add(0, st);
            getProductList(true);
        }
        gridSticker.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger another page.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // For example, 6 visible rows starting at position 10 with 16 items gives
                        // 6 + 10 = 16, which reaches the total and triggers the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            if (page_no != -1) {
                                // The null entry serves as the loading row at the end of the list
                                // until the response handler or onFailure removes it.
                                stickerDatas.add(null);
                                downloadStickerGridAdapter.notifyItemInserted(stickerDatas.size() - 1);
                                getProductList(false);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests page page_no with a 60-second timeout; the dialog is shown only for the first load,
     * while later pages rely on the null loading row.
     */
    public void getProductList(boolean isprogress) {
        this.isprogress = isprogress;
        if (isprogress) {
            pd = ProgressDialog.show(this, "", "Loading...", true, false);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        Log.e("page", "" + page_no);
        client.get(CATALOGUE_SERVER + "/material-list?pno=" + page_no + "&app_id=YOUR_APP_ID&platform=android&version=1.4.1&language=en&private_engin_version=2", new getProductListResponseHandler());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public class getProductListResponseHandler extends AsyncHttpResponseHandler {
        /**
         * The dialog created in getProductList is shown again here, and onFinish dismisses it
         * after either success or failure.
         */
        public void onStart() {
            super.onStart();
            if (isprogress) {
                pd.show();
            }
        }

        public void onFinish() {
            super.onFinish();
            if (isprogress) {
                pd.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The body must parse as JSON with err_msg equal to "ok"; any other value shows the
            // server's msg text in a toast and adds nothing.
            try {
                String responseString = new String(responseBody);
                Log.e("stickerData", "" + responseString);
                JSONObject jObject = new JSONObject(responseString);
                String status = jObject.getString("err_msg");
                if (status.equals("ok")) {
                    if (page_no != 0) {
                        // After the removal the list size equals the old last index, so
                        // notifyItemRemoved receives the position the null row held.
                        if (stickerDatas.get(stickerDatas.size() - 1) == null) {
                            stickerDatas.remove(stickerDatas.size() - 1);
                            downloadStickerGridAdapter.notifyItemRemoved(stickerDatas.size());
                        }
                    }
                    JSONArray jsonArray = jObject.getJSONObject("data").getJSONArray("list");
                    // An empty page adds nothing and leaves loading false and page_no unchanged,
                    // so further scrolling requests no more pages.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject1 = jsonArray.getJSONObject(i);
                            StickerData stickerData = new StickerData();
                            stickerData.setId(jObject1.getString("id"));
                            stickerData.setName(jObject1.getString("name"));
                            stickerData.setDesc(jObject1.getString("desc"));
                            stickerData.setRecommend_image(jObject1.getString("recommend_image"));
                            stickerData.setRecommend_banner(jObject1.getString("recommend_banner"));
                            stickerData.setCover(jObject1.getString("cover"));
                            stickerData.setIcon(jObject1.getString("icon"));
                            stickerData.setPageimg(jObject1.getString("pageimg"));

                            JSONArray jsonArraySmall = jObject1.getJSONArray("small");
                            ArrayList<String> small = new ArrayList<String>();
                            for (int j = 0; j < jsonArraySmall.length(); j++) {
                                small.add(jsonArraySmall.getString(j));
                            }
                            stickerData.setSmall(small);


                            JSONArray jsonArraythumb = jObject1.getJSONArray("thumb");
                            ArrayList<String> thumb = new ArrayList<String>();
                            for (int k = 0; k < jsonArraythumb.length(); k++) {
                                thumb.add(jsonArraythumb.getString(k));
                            }
                            stickerData.setThumb(thumb);
                            stickerData.setZipurl(jObject1.getString("zipurl"));
                            stickerData.setAmount(jObject1.getString("amount"));
                            stickerData.setSize(jObject1.getString("size"));
                            stickerData.setIs_free(jObject1.getString("is_free"));
                            stickerData.setIs_new(jObject1.getString("is_new"));
                            stickerData.setIs_hot(jObject1.getString("is_hot"));
                            stickerData.setBaseurl(jObject1.getString("baseurl"));
                            // Type 0 marks an ordinary pack; the header entry added in init uses
                            // type 2.
                            stickerData.setType(0);
                            stickerDatas.add(stickerData);
                        }
                        // The first page creates the adapter and span lookup, where view types 1
                        // and 2 span both columns and all others take one; later pages only
                        // refresh the existing adapter.
                        if (page_no == 0) {
                            Log.e("stickerdata size", "" + stickerDatas.size());
                            downloadStickerGridAdapter = new DownloadStickerGridAdapter(DownloadTask.this, stickerDatas);
                            gridSticker.setAdapter(downloadStickerGridAdapter);
                            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    return (stickerDatas != null && (downloadStickerGridAdapter.getItemViewType(position) == 1 || downloadStickerGridAdapter.getItemViewType(position) == 2)) ? 2 : 1;
                                }
                            });
                        } else {
                            downloadStickerGridAdapter.notifyDataSetChanged();
                        }
                        loading = true;
                        page_no++;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), jObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // Removes the loading row if present and re-enables loading, so the next downward
            // scroll retries the same page_no.
            if (isprogress) {
                pd.dismiss();
            }
            if (stickerDatas.get(stickerDatas.size() - 1) == null) {
                stickerDatas.remove(stickerDatas.size() - 1);
                downloadStickerGridAdapter.notifyItemRemoved(stickerDatas.size());
            }
            loading = true;
        }
    }
}
