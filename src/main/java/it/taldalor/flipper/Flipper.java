/*
 * Shows one issue's pages in a ViewPager and lets the reader save the current page as a favourite.
 * onCreate looks the issue up in ConfigurationDB: a recorded one goes straight to mostraPagine,
 * otherwise scarica runs on the network pool, writes every page file, records the issue and then
 * calls mostraPagine on the main thread. mostraPagine sets description, which aggiungiPreferito
 * stores together with the pager's current page.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.db.ConfigurationDB;
import it.taldalor.analytics.DSAnalytics;
import it.taldalor.edicola.R;
import it.taldalor.utility.AppExecutors;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.Params;
import it.telnomex.rest.model.timone.TimoneResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The reader. An issue not yet downloaded gets its page plan and page images, saved as 1.png,
 * 2.png... in its folder under the app's files, then recorded in ConfigurationDB; a recorded
 * issue is read from its folder with no network. page is the 0-based index of the first page shown.
 */
public class Flipper extends Activity {
    private String newspaper;
    private String edition;
    private String issue;
    /**
     * Set by mostraPagine; a favourite added before the pages are shown stores null here.
     */
    private String description;
    private ViewPager pager;

    public static void startActivity(Activity activity, String newspaper, String edition, String issue, int page,
                                     boolean isDeeplink, int articleId, Map<String, String> serviceMap) {
        // Only the three codes and the page go into the intent; onCreate and mostraPagine read
        // nothing else from it.
        activity.startActivity(new Intent(activity, Flipper.class).putExtra("newspaper", newspaper)
                .putExtra("edition", edition).putExtra("issue", issue).putExtra("page", page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flipper);
        newspaper = getIntent().getStringExtra("newspaper");
        edition = getIntent().getStringExtra("edition");
        issue = getIntent().getStringExtra("issue");
        pager = findViewById(R.id.pager);
        findViewById(R.id.btn_preferito).setOnClickListener(v -> aggiungiPreferito());
        ConfigurationDB.DownloadedIssue downloaded = new ConfigurationDB(this).getDownloadedIssue(newspaper, issue, edition);
        if (downloaded != null) {
            mostraPagine(downloaded.description, new File(downloaded.folder));
        } else {
            AppExecutors.getInstance().networkIO().execute(this::scarica);
        }
    }

    private void scarica() {
        File folder = new File(getFilesDir(), "issues/" + newspaper + "/" + edition + "/" + issue);
        // Returns a TimoneResponse on success and some other object otherwise, such as the error
        // text of an HTTP 404.
        Object timone = CallAPI.getTimone(this, "timone", newspaper + "/" + edition + "/" + issue, Params.getEnvironment());
        try {
            if (!(timone instanceof TimoneResponse)) {
                throw new IOException("Page plan not available: " + timone);
            }
            TimoneResponse.Data data = ((TimoneResponse) timone).getResult().getData();
            folder.mkdirs();
            OkHttpClient client = new OkHttpClient();
            long size = 0;
            for (int i = 0; i < data.getPages().size(); i++) {
                Request request = new Request.Builder().url(Params.getDeployUrl() + data.getPages().get(i).getImage()).build();
                try (Response response = client.newCall(request).execute()) {
                    // Any failed page aborts the whole download, and the issue is not recorded, so
                    // the next open downloads it again.
                    if (!response.isSuccessful()) {
                        throw new IOException("Page " + (i + 1) + ": HTTP " + response.code());
                    }
                    byte[] bytes = response.body().bytes();
                    // Pages are written in plan order, so plan index i becomes file i+1.png: the
                    // first page is 1.png.
                    try (FileOutputStream out = new FileOutputStream(new File(folder, (i + 1) + ".png"))) {
                        out.write(bytes);
                    }
                    // size is the total bytes of all page files, stored with the record.
                    size += bytes.length;
                }
            }
            ConfigurationDB.DownloadedIssue record = new ConfigurationDB.DownloadedIssue();
            record.newspaper = newspaper;
            record.edition = edition;
            record.issue = issue;
            record.description = data.getIssueDescription();
            record.folder = folder.getAbsolutePath();
            record.size = size;
            // Reached only after every page file was written, so a record is never added for a
            // partial download.
            new ConfigurationDB(this).addDownloadedIssue(record);
            DSAnalytics.downloadCompletato(this, newspaper, edition, issue);
            // The pager is a view and must be set on the main thread.
            runOnUiThread(() -> mostraPagine(record.description, folder));
        } catch (IOException e) {
            // Both a missing plan and a page error end here: a toast, then the reader closes.
            runOnUiThread(() -> {
                Toast.makeText(this, R.string.impossibile_completare, Toast.LENGTH_LONG).show();
                finish();
            });
        }
    }

    private void mostraPagine(String description, File folder) {
        this.description = description;
        final List<File> pages = new ArrayList<>();
        // Pages are counted from 1.png upward and stop at the first missing number, so files 1, 2
        // and 4 would show two pages.
        for (int i = 1; new File(folder, i + ".png").exists(); i++) {
            pages.add(new File(folder, i + ".png"));
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(Flipper.this);
                // Each page is decoded from its file on the main thread when the pager creates its
                // view.
                image.setImageBitmap(BitmapFactory.decodeFile(pages.get(position).getPath()));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The 0-based page from the intent; false skips the scroll animation, and ViewPager clamps
        // a value past the end to the last page.
        pager.setCurrentItem(getIntent().getIntExtra("page", 0), false);
    }

    private void aggiungiPreferito() {
        ConfigurationDB.Favourite favourite = new ConfigurationDB.Favourite();
        favourite.newspaper = newspaper;
        favourite.edition = edition;
        favourite.issue = issue;
        favourite.description = description;
        // Stored 0-based, the same index Preferiti later passes back when reopening the issue.
        favourite.page = pager.getCurrentItem();
        new ConfigurationDB(this).addFavourite(favourite);
        Toast.makeText(this, "Pagina aggiunta ai preferiti", Toast.LENGTH_SHORT).show();
    }
}
