/*
 * Shows one sticker pack's small images in a four-column grid and offers a single button that
 * either downloads and extracts the pack or, if it is already extracted, returns RESULT_OK to the
 * caller. The pack comes from the static stickerData, which setdata must fill before the activity
 * starts, because init dereferences it at once. A click starts DownloadZipfile, whose background
 * step builds the zip path and URL from the pack's zipurl, checks both target folders stay inside
 * their base directories, and streams the zip to external storage while publishing a percentage.
 * It then extracts the zip into the pack's id folder, which is the same folder init and the click
 * handler inspect. onPostExecute reads the result flag and either closes with RESULT_OK or
 * restores the download label.
 */
package landevan.photopip.magiceffects.photoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import landevan.photopip.magiceffects.photoeditor.R;
import landevan.photopip.magiceffects.photoeditor.adapter.StickerdownloaddetailGridAdapter;
import landevan.photopip.magiceffects.photoeditor.object.StickerData;

public class DownloadDetailActivity extends AppCompatActivity {
    // the zip server's base address
    public static String ZIP_SERVER = "http://static.stickers.duapps.com";
    LinearLayout lout_download;
    RecyclerView gridSticker;
    GridLayoutManager mLayoutManager;
    String Url = "";
    Handler second;
    ProgressDialog pd;
    Toolbar toolbar;
    TextView tvDownload;
    String StorezipFileLocation = Environment.getExternalStorageDirectory() + "/DownloadedZip";
    FrameLayout adBar;
    ArrayList<String> data;
    StickerdownloaddetailGridAdapter adapter;
    String DirectoryName = Environment.getExternalStorageDirectory() + "/unzipFolder" + "/files/";
    /**
     * Shared across instances and read by init, the click handler and the background task; a null
     * value here makes init throw when the activity opens.
     */
    public static StickerData stickerData;

    public static void setdata(StickerData stickerData) {


        DownloadDetailActivity.stickerData = stickerData;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_detail_activity);
        init();
    }

    public void init() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Finds the toolbar's title view by matching its text against the activity title, gives it
        // the asset font at size 16, and stops at the first match.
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
        getSupportActionBar().setTitle("DETAIL");


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        lout_download = findViewById(R.id.lout_download);
        tvDownload = findViewById(R.id.tvDownload);
        gridSticker = findViewById(R.id.gridSticker);
        mLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        gridSticker.setLayoutManager(mLayoutManager);
        data = new ArrayList<String>();
        // The filler string takes position 0, so the pack's image URLs begin at position 1; with
        // three small images the list holds four entries.
        data.add(0, "hii");
        for (int i = 0; i < stickerData.getSmall().size(); i++) {
            data.add(stickerData.getSmall().get(i));
        }
        adapter = new StickerdownloaddetailGridAdapter(this, data, stickerData);
        gridSticker.setAdapter(adapter);

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows whose view type is 0 span all four columns, and every other row takes one
                // cell, so images fill four to a row.
                return (stickerData != null && (adapter.getItemViewType(position) == 0)) ? 4 : 1;
            }
        });
        String pathSdCard = String.valueOf(Environment.getExternalStorageDirectory());
        String id = stickerData.getId();
        File path = new File(pathSdCard + "/.UNZIPPIPCAM/PIPIMAGE/" + id + "/");

        // The label depends on whether the pack's extraction folder exists and already holds
        // files; an existing but empty folder is treated as not downloaded.
        if (!path.exists()) {
            tvDownload.setText("Free Download");

        } else {
            if (path.listFiles().length > 0) {
                tvDownload.setText("Try it");

            } else {
                tvDownload.setText("Free Download");

            }
            }
        // The check is repeated at click time so that a download finished since init is seen: a
        // non-empty folder ends the activity with RESULT_OK, otherwise a new download task starts.
        lout_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pathSdCard = String.valueOf(Environment.getExternalStorageDirectory());
                String id = stickerData.getId();
                File path = new File(pathSdCard + "/.UNZIPPIPCAM/PIPIMAGE/" + id + "/");

                if (!path.exists()) {
                    tvDownload.setText("Downloading..");

                    new DownloadZipfile().execute();
                } else {
                     if (path.listFiles().length > 0) {
                        setResult(RESULT_OK);
                        finish();

                    } else {
                         tvDownload.setText("Downloading..");

                         new DownloadZipfile().execute();
                    }
                }


            }
        });
    }


    /**
     * Opens the archive with try-with-resources so it is closed on every path, hands each entry to
     * unzipEntry, and logs and rethrows any failure so the caller's catch marks the download as
     * failed.
     */
    private void unzip(String zipFile, String location) throws Exception {

        try (ZipFile zip = new ZipFile(new File(zipFile))) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                unzipEntry(zip, en.nextElement(), location);
            }
        } catch (Throwable throwable) {
            Log.e("Unzip zip", "Unzip exception", throwable);
            throw throwable;
        }
    }


    /**
     * Writes one archive entry under outputDir, creating any parent folders the entry needs.
     */
    private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

        // skip entries that would land outside the output directory
        if (!new File(outputDir, entry.getName()).getCanonicalPath()
                .startsWith(new File(outputDir).getCanonicalPath() + File.separator)) {
            return;
        }

        // Directory entries only need their folder created; there is nothing to copy.
        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName()));
            return;
        }

        File outputFile = new File(outputDir, entry.getName());
        // Parents are created here because a file entry can appear before, or without, an entry
        // for its folder.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        Log.v("ZIP E", "Extracting: " + entry);
        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        try {

            // Copies one byte at a time, relying on the buffered streams to batch the underlying
            // reads and writes.
            for (int c = inputStream.read(); c != -1; c = inputStream.read()) {
                outputStream.write(c);
            }

            outputStream.close();



        } finally {

            outputStream.close();
            inputStream.close();
        }
    }

    /**
     * True only for paths strictly below baseDir after resolving "..", links and the like; baseDir
     * itself returns false because of the appended separator.
     */
    private boolean isInsideDir(String baseDir, File file) throws IOException {
        return file.getCanonicalPath().startsWith(new File(baseDir).getCanonicalPath() + File.separator);
    }

    /**
     * mkdirs also creates missing parents; a failure throws a RuntimeException, which unzip logs
     * and rethrows and the background task's catch turns into a failed result.
     */
    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        Log.v("ZIP E", "Creating dir " + dir.getName());
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Streams every entry of the zip at path into DirectoryName joined with the entry name,
     * skipping names that resolve outside it; returns false on the first IOException and true once
     * all entries are written.
     */
    private boolean unpackZip(String path) {


        InputStream is;
        ZipInputStream zis;
        try {
            is = new FileInputStream(path);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;

                String filename = ze.getName();
                // mkdir creates only the last folder level, so this works only when
                // DirectoryName's parent already exists.
                if (!new File(DirectoryName).exists()) {
                    new File(DirectoryName).mkdir();

                }

                if (!isInsideDir(DirectoryName, new File(DirectoryName + filename))) {
                    zis.closeEntry();
                    continue;
                }

                FileOutputStream fout = new FileOutputStream(DirectoryName + filename);

                // Each chunk of up to 1024 bytes passes through the byte array stream, is written
                // out, and the stream is reset so it never grows past one chunk.
                while ((count = zis.read(buffer)) != -1) {
                    baos.write(buffer, 0, count);
                    byte[] bytes = baos.toByteArray();
                    fout.write(bytes);
                    baos.reset();
                }


                fout.close();

                zis.closeEntry();

                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanFileIntent.setData(Uri.fromFile(new File(DirectoryName + filename)));

            }

            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * result carries "true" or "false" from the background thread to onPostExecute; doInBackground
     * itself returns null.
     */
    class DownloadZipfile extends AsyncTask<String, String, String> {
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // Path and URL both derive from zipurl; for a zipurl of a.zip the file goes to
            // <storage>/<package>/a.zip and is fetched from ZIP_SERVER/collage/tz/a.zip.
            StorezipFileLocation = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + stickerData.getZipurl();
            Url = ZIP_SERVER + "/collage/tz/" + stickerData.getZipurl();

            // DirectoryName now points at the package folder, which also serves as the base for
            // the containment check below.
            DirectoryName = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/";

            File file = new File(DirectoryName);
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                // Stops before any network access if zipurl would place the zip outside the
                // package folder, or if the id would place the extracted files outside the
                // PIPIMAGE folder.
                if (!isInsideDir(DirectoryName, new File(StorezipFileLocation))) {
                    throw new IOException("Invalid zip file name: " + stickerData.getZipurl());
                }
                String unzipBase = Environment.getExternalStorageDirectory() + "/.UNZIPPIPCAM/PIPIMAGE/";
                if (!isInsideDir(unzipBase, new File(unzipBase + stickerData.getId() + "/"))) {
                    throw new IOException("Invalid sticker id: " + stickerData.getId());
                }
                // This connection is used only to read the content length; the bytes come from a
                // second stream opened by url.openStream.
                URL url = new URL(Url);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();


                // download the file
                InputStream input = new BufferedInputStream(url.openStream());

                File zfile = new File(StorezipFileLocation);
                Log.d("TAG", "unzip: getparent    " + StorezipFileLocation);

                // create the parent directory here

                File zipDir = new File(zfile.getParent() + "/");

                if (!zipDir.exists()) {
                    zipDir.mkdir();
                }
                OutputStream output = new FileOutputStream(StorezipFileLocation);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                int progress = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    progress = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;

                    // writing data to file
                    output.write(data, 0, count);

                    // Progress travels as a string and is parsed back to an int in
                    // onProgressUpdate on the UI thread.
                    this.publishProgress(progress + "");
                }
                // closing streams
                output.close();
                input.close();
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanFileIntent.setData(Uri.fromFile(zipDir.getParentFile()));
                // Set before extraction; if unzip throws, the catch below overwrites it with
                // "false".
                result = "true";


                StorezipFileLocation = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/" + stickerData.getZipurl();

                // Extracts into the id folder whose contents decide between the download and Try
                // it labels.
                unzip(StorezipFileLocation, Environment.getExternalStorageDirectory() + "/.UNZIPPIPCAM/PIPIMAGE/" + stickerData.getId() + "/");

            } catch (Exception e) {
                e.printStackTrace();
                result = "false";
            }
            return null;
        }


        protected void onProgressUpdate(String... progress) {

            tvDownload.setText(Integer.parseInt(progress[0]) + "%");

        }

        @Override
        protected void onPostExecute(String unused) {
            // On failure the label returns to its download text so the user can click again.
            if (!result.equals("true")) {
                tvDownload.setText("Free Download");
                return;
            }
            tvDownload.setText("Try it");
            // RESULT_OK tells the launching screen the pack is now available.
            setResult(RESULT_OK);
            finish();

        }


    }


}
