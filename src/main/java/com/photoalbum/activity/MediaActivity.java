package com.photoalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.photoalbum.entity.Setting;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The album: the photos and videos in a folder and its sub folders, newest first, in a grid built
 * in code. Back goes to the given class, when there is one.
 */
public class MediaActivity extends Activity {

    private static final String EXTRA_DIR = "dir";
    private static final String EXTRA_BACK = "back";

    private Class<?> back;
    private int cellSize;
    private SimpleDateFormat dateFormat;
    // thumbnails by path, up to an eighth of the heap
    private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static Intent intent(Context context, String dir) {
        return intent(context, null, dir);
    }

    public static Intent intent(Context context, Class<?> back, String dir) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra(EXTRA_DIR, dir);
        intent.putExtra(EXTRA_BACK, back);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getIntent().getStringExtra(EXTRA_DIR));
        back = (Class<?>) getIntent().getSerializableExtra(EXTRA_BACK);
        setTitle(Setting.title != null ? Setting.title : dir.getName());
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Setting.locale);

        final List<File> files = new ArrayList<>();
        collect(dir, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // newest first; the timestamped names decide within the same time
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });

        int columns = Setting.columns != null ? Setting.columns : 3;
        cellSize = getResources().getDisplayMetrics().widthPixels / columns;
        GridView grid = new GridView(this);
        grid.setNumColumns(columns);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setBackgroundColor(Color.BLACK);
        grid.setAdapter(new MediaAdapter(files));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(files.get(position));
            }
        });
        setContentView(grid);
    }

    @Override
    public void onBackPressed() {
        if (back != null) {
            startActivity(new Intent(this, back));
        }
        finish();
    }

    private void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!Setting.showHidden && file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, out);
            } else if (isImage(file) || (Setting.showVideo && isVideo(file))) {
                out.add(file);
            }
        }
    }

    private static boolean isImage(File file) {
        return file.getName().toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png)");
    }

    private static boolean isVideo(File file) {
        return file.getName().toLowerCase(Locale.US).matches(".*\\.(mp4|h264|264|avi|3gp|mov|mkv)");
    }

    // The viewer gets a media store uri (a file uri may not leave the app), then the system's chooser.
    private void open(File file) {
        final String type = isImage(file) ? "image/*" : "video/*";
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        if (uri == null) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(view, null));
                            }
                        });
                    }
                });
    }

    private Bitmap thumbnail(File file) {
        Bitmap bitmap = thumbnails.get(file.getPath());
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / cellSize);
            Bitmap full = BitmapFactory.decodeFile(file.getPath(), options);
            // null: not a readable picture
            if (full == null) {
                return null;
            }
            bitmap = ThumbnailUtils.extractThumbnail(full, cellSize, cellSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            thumbnails.put(file.getPath(), bitmap);
        }
        return bitmap;
    }

    private class MediaAdapter extends BaseAdapter {

        private final List<File> files;

        MediaAdapter(List<File> files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public File getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(MediaActivity.this);
                cell.setGravity(Gravity.CENTER);
                cell.setMinHeight(cellSize);
                cell.setTextColor(Color.WHITE);
                cell.setTextSize(12f);
            }
            File file = files.get(position);
            String date = dateFormat.format(new Date(file.lastModified()));
            if (isImage(file)) {
                Bitmap bitmap = thumbnail(file);
                cell.setCompoundDrawablesWithIntrinsicBounds(null,
                        bitmap == null ? null : new BitmapDrawable(getResources(), bitmap), null, null);
                cell.setText(date);
            } else {
                // videos get a label instead of a picture
                cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                cell.setText("\u25B6 VIDEO\n" + file.getName() + "\n" + date);
            }
            return cell;
        }
    }
}
