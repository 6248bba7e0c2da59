// Stand-in for PictureSelector v2's picker screen (not served here): lists the image files of the
// device's Pictures folder (video files of its Movies folder for ofVideo), lets the user check
// between the minimum and the maximum number, and hands back the checked files as LocalMedia.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mime_type";
    static final String EXTRA_MODE = "selection_mode";
    static final String EXTRA_MAX = "max_select";
    static final String EXTRA_MIN = "min_select";
    static final String EXTRA_SELECTED = "selected_paths";
    static final String EXTRA_SHOW_UPGRADE = "show_upgrade";

    private final List<File> files = new ArrayList<>();
    private ListView list;
    private boolean video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofImage()) == PictureMimeType.ofVideo();
        // Only files sitting directly in the public Pictures or Movies folder are listed here,
        // with no subfolders, whereas PictureSelector gathers its media through MediaStore from
        // every album on the device.
        File folder = Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        File[] found = folder.listFiles();
        if (found != null) {
            Arrays.sort(found);
            for (File f : found) {
                if (f.isFile() && isWanted(f.getName())) files.add(f);
            }
        }
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());

        boolean single = getIntent().getIntExtra(EXTRA_MODE, PictureConfig.MULTIPLE) == PictureConfig.SINGLE;
        list = new ListView(this);
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        List<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        for (int i = 0; i < files.size(); i++) {
            if (selected != null && selected.contains(files.get(i).getPath())) list.setItemChecked(i, true);
        }
        int max = getIntent().getIntExtra(EXTRA_MAX, 9);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
                Toast.makeText(this, String.format(Locale.US, "You can select up to %d", max), Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_UPGRADE, false)) {
            Button upgrade = new Button(this);
            upgrade.setText("Upgrade");
            upgrade.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra("is_upgrade_plan", true));
                finish();
            });
            root.addView(upgrade);
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> onDone());
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private boolean isWanted(String name) {
        String n = name.toLowerCase(Locale.US);
        return video ? n.endsWith(".mp4") || n.endsWith(".3gp") || n.endsWith(".mkv") || n.endsWith(".webm")
                : n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".webp");
    }

    private void onDone() {
        ArrayList<LocalMedia> picked = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked != null && checked.get(i)) {
                String name = files.get(i).getName();
                String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
                picked.add(new LocalMedia(files.get(i).getPath(), (video ? "video/" : "image/") + ext));
            }
        }
        int min = getIntent().getIntExtra(EXTRA_MIN, 1);
        if (picked.size() < min) {
            Toast.makeText(this, String.format(Locale.US, "Select at least %d", min), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(PictureSelector.EXTRA_RESULT, picked));
        finish();
    }
}
