/*
 * Lists every regular file under the app's files directory, found by a recursive walk and sorted
 * newest first, in a RecyclerView with dividers. refresh rebuilds the list; it runs on each
 * onResume, on storage permission being granted in onCreateView, and after a successful delete.
 * Tapping a row opens the file. A long press, or the delete, forward-delete or menu key on the row
 * last focused, deletes that file through FileUtils. The adapter records the focused row in
 * selectedPosition, which consumesKeyCode reads.
 */
package com.norberen.downloader.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norberen.downloader.base.BaseFragment;
import com.norberen.downloader.storage.AmazonUtils;
import com.norberen.downloader.storage.AppStartup;
import com.norberen.downloader.storage.FileUtils;
import com.norberen.downloader.storage.StoragePermission;
import com.troypoint.downloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class FilesFragment extends BaseFragment {

    FileAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_files);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        divider.setDrawable(getResources().getDrawable(R.drawable.list_divider));
        recyclerView.addItemDecoration(divider);

        // The first load waits for permission; onResume calls refresh again whether or not
        // permission was granted.
        StoragePermission.requestStoragePermission(getActivity(), new StoragePermission.PermissionCallback() {
            @Override
            public void onGranted() {
                refresh(getActivity());
            }

            @Override
            public void onDenied() {
                // no action needed
            }
        });
        applyAmazonLabels(view);
        return view;
    }

    public void deleteFile(File file) {
        // A null file is ignored; on success the whole list is rebuilt, and on failure only a
        // toast is shown.
        if (file == null) {
            return;
        }
        FileUtils.deleteFile(file, getActivity(), new FileUtils.FileDeleteCallback() {
            @Override
            public void onSuccess() {
                refresh(getActivity());
            }

            @Override
            public void onFailure() {
                Toast.makeText(getActivity(), R.string.error_file_delete_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void refresh(Context context) {
        if (context == null) {
            Timber.d("Skipping update, context null");
            return;
        }
        // refresh is public and may run before onCreateView, so an adapter is created if none
        // exists; one made here is not attached to any RecyclerView.
        if (adapter == null) {
            adapter = new FileAdapter(context);
        }
        File fileDir = FileUtils.getFilesDirectory(context);
        if (fileDir == null) {
            Toast.makeText(context, R.string.error_directory, Toast.LENGTH_SHORT).show();
            return;
        }
        // A missing path, or one that is not a directory, clears the list and shows the empty
        // text.
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            adapter.clear();
            setEmptyVisible(true);
        } else {
            ArrayList<File> files = new ArrayList<>();
            collectFiles(files, fileDir);
            // newest first
            Collections.sort(files, new Comparator() {
                public int compareModified(File left, File right) {
                    if (left.lastModified() < right.lastModified()) return 1;
                    if (left.lastModified() > right.lastModified()) return -1;
                    return 0;
                }

                @Override
                public int compare(Object first, Object second) {
                    return compareModified((File) first, (File) second);
                }
            });
            // setFiles keeps this list by reference, with no copy.
            adapter.setFiles(files);
            setEmptyVisible(files.isEmpty());
        }
        // Both branches end with a full data-set change, so the view matches files or the cleared
        // list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean consumesKeyCode(int keyCode) {
        if (getView() != null) {
            // All three keys are consumed even when no valid row is recorded. selectedPosition
            // starts at 0, so before any row gains focus the key targets the newest file; the
            // range check rejects -1 and positions beyond a list that has shrunk.
            if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                if (adapter.selectedPosition >= 0 && adapter.selectedPosition < adapter.files.size()) {
                    deleteFile(adapter.files.get(adapter.selectedPosition));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
        refresh(getActivity());
    }

    private void setEmptyVisible(boolean visible) {
        if (getView() == null) {
            return;
        }
        View view = getView().findViewById(R.id.textView_files_empty);
        // GONE removes the empty text from the layout when files exist.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void collectFiles(ArrayList<File> files, File top) {
        Timber.d("recursive call! Adding file " + top.getAbsolutePath());
        // Depth-first walk: files are added and directories descended. listFiles returns null on
        // an I/O error, so that directory is skipped, and entries that are neither file nor
        // directory are ignored.
        if (top.isFile()) {
            files.add(top);
        } else {
            if (top.isDirectory()) {
                File[] children = top.listFiles();
                if (children != null) {
                    for (File file : children) {
                        collectFiles(files, file);
                    }
                }
            }
        }
    }

    private void applyAmazonLabels(View root) {
        if (AmazonUtils.isAmazonDevice(getContext())) {
            ((TextView) root.findViewById(R.id.textView_files_title)).setText(R.string.files_title_amazon);
        }
    }

    /**
     * Holds the name, path and date-and-size views of one row, looked up once per inflated view.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView pathView;
        TextView dateView;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textView_listitem_file_name);
            pathView = (TextView) itemView.findViewById(R.id.textView_listitem_file_path);
            dateView = (TextView) itemView.findViewById(R.id.textView_listitem_file_date);
        }
    }

    private class FileAdapter extends RecyclerView.Adapter {

        LayoutInflater inflater;
        List<File> files = new ArrayList<>();
        /**
         * Adapter position of the row that last gained focus; starts at 0 and is not reset by
         * refresh.
         */
        int selectedPosition = 0;

        public FileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public FileViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.listitem_file, parent, false);
            FileViewHolder holder = new FileViewHolder(view);
            return holder;
        }

        public void clear() {
            files.clear();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((FileViewHolder) viewHolder, position);
        }

        public void bindHolder(final FileViewHolder holder, final int i) {
            final File file = files.get(i);
            holder.nameView.setText(file.getName());
            holder.pathView.setText(FileUtils.getDisplayPath(file));
            // The third line joins AppStartup.formatDate of the modification time and
            // FileUtils.formatSize of the length with a comma.
            holder.dateView.setText(AppStartup.formatDate(files.get(i).lastModified()) + ", " + FileUtils.formatSize(file.length()));
            // The listeners capture the File bound now, so a recycled holder gets new ones on
            // every bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileUtils.openFile(getActivity(), file);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    deleteFile(file);
                    return true;
                }
            });
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (focused) {
                        // getAdapterPosition gives the holder's current position, or -1
                        // (NO_POSITION) when it has none, which consumesKeyCode's range check then
                        // ignores.
                        selectedPosition = holder.getAdapterPosition();
                    }
                }
            });
        }

        public void setFiles(List<File> files) {
            // Replaces the list reference without notifying; refresh calls notifyDataSetChanged
            // afterwards.
            this.files = files;
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            // The int passed on is the view type; createHolder ignores it and always inflates
            // listitem_file.
            return createHolder(parent, position);
        }
    }

}
