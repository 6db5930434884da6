/*
 * Lists the video files in the Dub_My_Selfi/MyDubs folder on external storage as a grid, newest
 * first. A tap opens ViewAndShareActivity with the file path, and a long press deletes the file
 * after confirmation. Loading runs onCreateView, then setMyDubs (with a storage permission check
 * on API 23+), then setLocalVideos, which starts MyTask. MyTask scans the folder off the main
 * thread and installs the adapter. The field local_dubsList, the list MyTask returns and the
 * adapter's list are one object, so grid positions index it directly and removals show after
 * notifyDataSetChanged.
 */
package com.prirotix.voicy.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.prirotix.R;
import com.prirotix.voicy.ViewAndShareActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyDubsFragment extends Fragment {

    ArrayList<String> local_dubsList;

    TextView tv_noItems;
    GridView gridView;
    CustomAdapter customAdapter;

    public MyDubsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_dubs2, container, false);
        tv_noItems = view.findViewById(R.id.tv_no_dubs);

        gridView = view.findViewById(R.id.gridView);
        // position indexes local_dubsList because the adapter wraps that same list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String videoPath = local_dubsList.get(position);
                Intent intent = new Intent(getActivity(), ViewAndShareActivity.class);
                intent.putExtra("PLAY_PATH", videoPath);
                startActivity(intent);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The entry is removed from the list whether or not the file still
                                // existed on disk.
                                String videoFile = local_dubsList.get(position);
                                File file = new File(videoFile);
                                if (file.exists()) {
                                    file.delete();
                                }
                                local_dubsList.remove(position);
                                customAdapter.notifyDataSetChanged();
                                // Deleting the last item switches to the same empty state that
                                // onPostExecute shows for an empty folder.
                                if (local_dubsList.size() == 0) {
                                    gridView.setVisibility(View.GONE);
                                    tv_noItems.setText("no dubs");
                                    tv_noItems.setVisibility(View.VISIBLE);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                return true;
            }
        });
        setMyDubs();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public void setMyDubs() {
        // Runtime permission requests exist only from API 23; on older versions the permissions
        // are granted at install, so loading starts directly.
        if (Build.VERSION.SDK_INT >= 23) {

            Dexter.withActivity(getActivity())
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)

                    .withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // Both permissions must be granted; otherwise only a toast is shown
                            // and the grid stays unfilled.
                            if (report.areAllPermissionsGranted()) {
                                setLocalVideos();
                            } else {
                                Toast.makeText(getActivity(), R.string.storage_permission_deney_message, Toast.LENGTH_LONG).show();
                            }
                        }

                    }).check();
        } else {
            setLocalVideos();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setLocalVideos() {
        // The list is new here, so its size is 0 and the background task always runs.
        local_dubsList = new ArrayList<>();

        if (local_dubsList.size() <= 0) {
            MyTask myTask = new MyTask();
            myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            tv_noItems.setVisibility(View.GONE);
        }

    }

    /**
     * Holds the same list object that MyTask returns, so edits made through local_dubsList change
     * what this adapter reports.
     */
    private class CustomAdapter extends BaseAdapter {
        ArrayList<String> dubsList;

        public CustomAdapter(Context context, ArrayList<String> dubsList) {
            this.dubsList = dubsList;
        }

        @Override
        public int getCount() {
            return dubsList.size();
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        //create a new View for each item referenced by the Adapter
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Sets the fullscreen flag on the host window each time a cell is built.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.my_dubs_grid_item, null);
            // Width and height are both the column width, so each cell is square.
            int width = ((GridView) parent).getColumnWidth();
            v.setLayoutParams(new AbsListView.LayoutParams(width, width));

            String file1 = dubsList.get(position);
            System.out.println("text>>" + dubsList.get(position));
            if (file1 != null) {
                try {
                    SimpleDraweeView thumbnail = (SimpleDraweeView) v.findViewById(R.id.grid_image);
                    // The drawee view loads the thumbnail from a file URI built from the stored
                    // absolute path.
                    thumbnail.setImageURI(Uri.fromFile(new File(file1)));

                } catch (NullPointerException e) {

                }

            }
            return v;
        }
    }

    /**
     * Runs on the background thread from doInBackground, clears the field list and refills it. It
     * returns that same object, empty if the folder does not exist.
     */
    private ArrayList<String> getAllVideos() {
        if (local_dubsList != null)
            local_dubsList.clear();

        String videoAbsolutePath;
        String path = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi" + File.separator + "MyDubs";
        File file = new File(path);
        if (file.exists()) {
            try {
                File[] list = file.listFiles();
                // If listFiles returns null, for example when the path is not a readable
                // directory, reading length throws, and the catch below returns the list as it
                // stands.
                if (list.length != 0) {
                    // newest first
                    Arrays.sort(list, new Comparator() {
                        @Override
                        public int compare(Object o, Object o2) {
                            long a = ((File) o).lastModified();
                            long b = ((File) o2).lastModified();
                            // Larger timestamps sort first: for times 200 and 100 this returns -1,
                            // so the file from time 200 comes first.
                            if (a > b) {
                                return -1;
                            } else {
                                if (((File) o).lastModified() < b) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }

                        }
                    });
                    for (int i = 0; i < list.length; i++) {
                        File f = list[i];
                        videoAbsolutePath = f.getAbsolutePath();
                        local_dubsList.add(videoAbsolutePath);
                    }

                }
            } catch (NullPointerException e) {
                return local_dubsList;
            }
        }

        return local_dubsList;
    }

    /**
     * Its callbacks other than doInBackground run on the main thread, so only onPostExecute
     * touches the views.
     */
    class MyTask extends AsyncTask<Void, Void, ArrayList<String>> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // Reassigns the field to the same list object that getAllVideos filled.
            local_dubsList = getAllVideos();
            return local_dubsList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> results) {
            super.onPostExecute(results);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // An empty folder hides the grid and shows the message; otherwise a new adapter is
            // installed over the results.
            if (results.size() == 0) {
                tv_noItems.setText("no dubs");
                tv_noItems.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                tv_noItems.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                customAdapter = new CustomAdapter(getActivity(), results);
                gridView.setAdapter(customAdapter);
            }
        }
    }

}
