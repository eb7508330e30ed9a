// Stand-in for com.jaiselrahman FilePicker's FilePickerActivity, which no registry serves (declare it in
// the app's manifest). Lists the device's images (and videos if the configuration asks) from MediaStore,
// newest first; the user ticks up to getMaxSelection() of them and presses Done, which returns RESULT_OK with
// an ArrayList<MediaFile> under MEDIA_FILES. Back returns RESULT_CANCELED. Views are built in code: the list
// is android.R.id.list (one row per file, its display name), the Done button android.R.id.button1.
package com.jaiselrahman.filepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import java.io.File;
import java.util.ArrayList;

public class FilePickerActivity extends Activity {
    public static final String CONFIGS = "CONFIGS";
    public static final String MEDIA_FILES = "MEDIA_FILES";

    private Configurations configs;
    private final ArrayList<MediaFile> files = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().setExtrasClassLoader(getClassLoader());
        configs = getIntent().getParcelableExtra(CONFIGS);
        if (configs == null) configs = new Configurations.Builder().build();
        final int max = configs.getMaxSelection();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(max == 1 ? "Select a file" : max > 0 ? "Select up to " + max + " files" : "Select files");
        title.setPadding(32, 32, 32, 16);
        root.addView(title);

        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(max == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, max == 1 ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (max > 1 && list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                    Toast.makeText(FilePickerActivity.this, "You can select up to " + max + " files", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView empty = new TextView(this);
        empty.setText("No files found");
        empty.setPadding(32, 32, 32, 32);
        root.addView(empty);
        list.setEmptyView(empty);

        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<MediaFile> picked = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < files.size(); i++) {
                    if (checked != null && checked.get(i)) picked.add(files.get(i));
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra(MEDIA_FILES, picked);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(done);
        setContentView(root);

        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES};
        if (configs.isCheckPermission() && checkSelfPermission(perms[0]) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(perms[1]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(perms, 1);
        } else {
            load();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        load();
    }

    private void load() {
        files.clear();
        names.clear();
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (configs.isShowVideos()) query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        adapter.notifyDataSetChanged();
        ArrayList<MediaFile> selected = configs.getSelectedMediaFiles();
        for (int i = 0; selected != null && i < files.size(); i++) {
            for (MediaFile s : selected) {
                if (s != null && files.get(i).getPath().equals(s.getPath())) list.setItemChecked(i, true);
            }
        }
    }

    private void query(Uri uri) {
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        try (Cursor c = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (c == null) return;
            int dataCol = c.getColumnIndex(MediaStore.MediaColumns.DATA);
            int nameCol = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            int sizeCol = c.getColumnIndex(MediaStore.MediaColumns.SIZE);
            while (c.moveToNext()) {
                String path = dataCol < 0 ? null : c.getString(dataCol);
                if (path == null) continue;
                long size = sizeCol < 0 || c.isNull(sizeCol) ? new File(path).length() : c.getLong(sizeCol);
                if (configs.isSkipZeroSizeFiles() && size == 0) continue;
                String name = nameCol < 0 ? null : c.getString(nameCol);
                MediaFile f = new MediaFile();
                // Only the path is filled in, because this stub's MediaFile holds nothing else.
                // The library's MediaFile also carries the file's name, size, MIME type and
                // content URI.
                f.setPath(path);
                files.add(f);
                names.add(name != null ? name : new File(path).getName());
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "No permission to read the files", Toast.LENGTH_SHORT).show();
        }
    }
}
