/*
 * Shows a dialog for browsing device storage and returns one or more file paths to a host that
 * implements FilePickerInteraction. It opens on a root listing of storage volumes, a
 * root-directory entry and a gallery entry. FileAdapter drives navigation back through the
 * ResultListener methods: onError opens a folder, onCancel goes up, and onComplete reacts to a
 * selection change. folderDepth and the current DirectoryListing together decide where '..' leads.
 * Multi-selection lives in the static selectedFiles map shared with the adapter, and a second
 * toolbar shows the count and a send action. Gallery picks arrive through onPickerResult or
 * onActivityResult.
 */
package com.pelratia.bisphoneplus.filepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.picker.MediaPickerFragment;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.util.Animations;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.FileUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class FilePickerFragment extends BaseDialogFragment implements Toolbar.OnMenuItemClickListener, Animation.AnimationListener, ResultListener, FileAdapter.FileAdapterListener, MediaPickerFragment.PickerResultInteraction {
    private Toolbar toolbar;
    private Toolbar actionModeToolbar;
    private RecyclerView recyclerView;
    FileAdapter adapter;
    private WrapContentLinearLayoutManager layoutManager;
    AlphaAnimation toolbarFadeIn, toolbarFadeOut;
    AnimationSet selectionEnterAnimation, selectionExitAnimation;
    /**
     * The listing on screen; onCancel loads its parentPath when depth stays above zero.
     */
    private DirectoryListing listing;
    /**
     * Host that receives picked paths; set in onAttach and cleared in onDetach.
     */
    private FilePickerInteraction listener;
    /**
     * This is 0 at the root listing. Each opened folder adds one and each '..' removes one. Going
     * below 0 calls finish() on the host activity.
     */
    private AtomicInteger folderDepth = new AtomicInteger();

    /***
     * Selected files, keyed by path
     */
    public static HashMap<String, ListItem> selectedFiles = new HashMap<>();
    /**
     * Set once a gallery result has been forwarded in onActivityResult; onResume dismisses the
     * picker while it is true.
     */
    private boolean galleryPicked = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("FilePickerFragment"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_picker, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.file_picker_recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle(getString(R.string.file_send_file));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FilePickerFragment.this.dismiss();
            }
        });

        actionModeToolbar = (Toolbar) view.findViewById(R.id.action_mode_toolbar);
        actionModeToolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.blue_gray_900));
        actionModeToolbar.inflateMenu(R.menu.action_mode_item_selected_file_picker);
        actionModeToolbar.setOnMenuItemClickListener(this);
        actionModeToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the check marks and the map first, then flips the adapter out of the
                // selection mode that a long press or selection tap turned on.
                FilePickerFragment.this.clearSelection();
                adapter.toggleSelectionMode();
            }
        });
        // The fade-out and both spin animations are given this fragment. onAnimationEnd tells them
        // apart by type: an AlphaAnimation hides the toolbar, and anything else updates the
        // navigation icons.
        toolbarFadeIn = Animations.createFadeInAnimation();
        toolbarFadeOut = Animations.createFadeOutAnimation(this);
        selectionEnterAnimation = Animations.createSpinInAnimation(this);
        selectionExitAnimation = Animations.createSpinOutAnimation(this);

        // The adapter must exist before any callback runs, since onComplete, clearSelection and
        // loadDirectory all use it. Setting listener makes this fragment receive file and gallery
        // taps as well as the ResultListener calls.
        listing = buildRootListing();
        adapter = new FileAdapter(getActivity(), listing, this);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked before the context, so it wins when both implement
        // FilePickerInteraction.
        if (getParentFragment() instanceof FilePickerInteraction) {
            listener = (FilePickerInteraction) getParentFragment();
        } else if(context instanceof FilePickerInteraction) {
            listener = (FilePickerInteraction) context;
        } else {
            // Without a host the picker has nowhere to send results, so attaching fails at once.
            throw new RuntimeException(context.toString() + " or " + String.valueOf(getParentFragment()) + " must implement FilePickerInteraction");
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_mode_file_picker_send) {
            // Paths are copied out before clearSelection empties the shared map. Their order
            // follows HashMap iteration, not the order in which files were selected.
            ArrayList<String> selection = new ArrayList();
            ArrayList<ListItem> files = new ArrayList<ListItem>(FilePickerFragment.selectedFiles.values());
            for(ListItem file : files){
                selection.add(file.subtitle);
            }
            clearSelection();
            sendSelection(selection);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the selection toolbar and empties selectedFiles. Bound rows keep their check mark
     * until they are rebound, so it also hides the check view in each row that still has a view,
     * from four before the first visible row to four after the last. Rows bound later read the
     * now-empty map.
     */
    public final void clearSelection() {
        actionModeToolbar.clearAnimation();
        actionModeToolbar.setVisibility(View.GONE);
        int first, last;
        if (adapter != null) {
            first = layoutManager.findFirstVisibleItemPosition();
            last = layoutManager.findLastVisibleItemPosition();
            // E.g. with rows 10 to 20 visible among 40, the walk covers 6 to 24; near either end
            // the range stays at the visible edge instead.
            if (first > 4) {
                first -= 4;
            }
            if (last < adapter.getItemCount() - 4) {
                last += 4;
            }
            for (; first <= last; first++) {
                View row = layoutManager.findViewByPosition(first);
                if (row != null) {
                    View checkBox = row.findViewById(R.id.row_file_picker_adapter_checkbox_imageView);
                    if (checkBox != null) {
                        if (checkBox.getVisibility() == View.VISIBLE) {
                            checkBox.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
            // The map is emptied only when an adapter exists.
            selectedFiles.clear();
        }
    }

    /***
     * called from Adapter to open a folder
     */
    @Override
    public final void onError(String path) {
        // Depth is raised before loading so the new listing records the deeper level.
        folderDepth.getAndIncrement();
        loadDirectory(path);
    }

    /***
     * called from Adapter to go up one level
     */
    @Override
    public final void onCancel() {
        // Going below zero finishes the activity, but the load below still runs. Above zero the
        // current folder's parent is loaded, otherwise the root; e.g. inside /a/b/c at depth 2,
        // '..' gives depth 1 and loads /a/b.
        folderDepth.getAndDecrement();
        if (folderDepth.get() < 0) {
            getActivity().finish();
        }
        loadDirectory(folderDepth.get() > 0 ? listing.parentPath : null);
    }

    /***
     * called from Adapter for each file selected / deselected
     */
    @Override
    public final void onComplete() {
        // Runs after the adapter has already updated selectedFiles.
        View navigationButton = AppUtils.findNavigationButton(toolbar);
        actionModeToolbar.clearAnimation();
        navigationButton.clearAnimation();
        // On the first selection the toolbar is shown, its navigation icon spins in, it fades in,
        // and the main toolbar's button rotation is reset.
        if (actionModeToolbar != null && actionModeToolbar.getVisibility() == View.GONE) {
            actionModeToolbar.setVisibility(View.VISIBLE);
            actionModeToolbar.setNavigationIcon(R.drawable.ic_nav_back);
            AppUtils.findNavigationButton(actionModeToolbar).startAnimation(selectionEnterAnimation);
            navigationButton.setRotation(0f);
            actionModeToolbar.startAnimation(toolbarFadeIn);
        }
        // Deselecting the last file fades the toolbar out, spins the icon out and leaves selection
        // mode; otherwise the title shows the count, e.g. '3'.
        if (FilePickerFragment.selectedFiles.size() == 0) {
            actionModeToolbar.startAnimation(toolbarFadeOut);
            AppUtils.findNavigationButton(actionModeToolbar).startAnimation(selectionExitAnimation);
            clearSelection();
            adapter.toggleSelectionMode();
        } else {
            actionModeToolbar.setTitle(String.valueOf(FilePickerFragment.selectedFiles.size()));
        }
    }

    /**
     * Builds the top level with up to four entries: primary external storage if readable, a
     * removable volume if one is found, the root-directory entry and the gallery entry. Each entry
     * gets non-null detail text, which the adapter uses to choose its icon. Each also passes false
     * as the fourth argument, like folder rows, so taps navigate instead of selecting.
     */
    private DirectoryListing buildRootListing() {
        ArrayList<ListItem> entries = new ArrayList<ListItem>();
        //External Storage
        if (MediaStorage.isExternalStorageReadable()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            entries.add(new ListItem(getString(R.string.file_picker_internal_storage), path, formatStorageInfo(path), false, true));
        }
        //SD-Card
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // On releases newer than KitKat the second app-specific external files directory lies
            // on the removable volume. Climbing four parents turns e.g.
            // /storage/sdcard1/Android/data/pkg/files into /storage/sdcard1.
            File[] directories = Main.appContext.getExternalFilesDirs(null);
            if (directories.length > 1) {
                if (directories[1] != null && directories[1].exists()) {
                    String path = directories[1].getAbsolutePath();
                    for (int i = 0; i < 4; i++) {
                        path = new File(path).getParent();
                    }
                    entries.add(new ListItem(getString(R.string.file_picker_external_storage), path,formatStorageInfo(path), false, true));
                }
            }
        } else {
            // Older releases fall back to scanning vold.fstab.
            String sdPath = StorageLocator.findExternalStorage();
            if (sdPath != null) {
                entries.add(new ListItem(getString(R.string.file_picker_external_storage), sdPath, formatStorageInfo(sdPath), false, true));
            }
        }
        // The path given here is the same string resource as the title, and onError passes it to
        // loadDirectory as a file path.
        entries.add(new ListItem(getString(R.string.file_picker_root_directory), getString(R.string.file_picker_root_directory), getString(R.string.file_picker_root_footer), false, true));
        // The gallery entry has no path; the adapter recognises it by title and calls
        // onGalleryRequested instead.
        entries.add(new ListItem(getString(R.string.gallery), null, getString(R.string.gallery), false, true));
        return new DirectoryListing(entries, null, folderDepth.get());
    }

    /**
     * Null loads the root listing. Any other path is listed with files carrying their formatted
     * size and folders a null detail, which is how the adapter tells folder rows apart.
     */
    private void loadDirectory(String path) {
        if (path != null) {
            File dir = new File(path);
            File[] files = dir.listFiles();
            ArrayList<ListItem> entries = new ArrayList<ListItem>();
            // listFiles returns null when the path is not a readable directory; the listing then
            // holds only the '..' row.
            if (files != null) {
                for (File child : files) {
                    if (child.isFile()) {
                        entries.add(new ListItem(child.getName(), child.getAbsolutePath(), FileUtils.formatFileSize(child.length()), true, child.canRead()));
                    } else {
                        entries.add(new ListItem(child.getName(), child.getAbsolutePath(), null, false, child.canRead()));
                    }
                }
            }
            // Sorting happens before '..' is inserted, so '..' always stays at index 0.
            Collections.sort(entries, new PinnedFirstComparator());
            entries.add(0, new ListItem("..", path, null, false, true));

            // parentPath is null for the filesystem root, where File.getParent() has nothing to
            // return.
            listing = new DirectoryListing(entries, new File(path).getParent(), folderDepth.get());
        } else {
            listing = buildRootListing();
        }
        // The adapter reads this same object, so its field is replaced and every row is rebound.
        adapter.listing = listing;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds text of the form '<free label> <free size> <of label> <total size>' from StatFs.
     * Sizes are block size times block count, computed in long; e.g. 4096-byte blocks with
     * 1,000,000 available gives 4,096,000,000 bytes, beyond int range. Releases before
     * JELLY_BEAN_MR2 lack the long getters, so the int getters are used and widened.
     */
    private String formatStorageInfo(String path) {
        StatFs freeStat = new StatFs(path);
        long freeBlockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            freeBlockSize = freeStat.getBlockSizeLong();
            availableBlocks = freeStat.getAvailableBlocksLong();
        } else {
            freeBlockSize = freeStat.getBlockSize();
            availableBlocks = freeStat.getAvailableBlocks();
        }
        StatFs totalStat = new StatFs(path);
        long totalBlockSize;
        long blockCount;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBlockSize = totalStat.getBlockSizeLong();
            blockCount = totalStat.getBlockCountLong();
        } else {
            totalBlockSize = totalStat.getBlockSize();
            blockCount = totalStat.getBlockCount();
        }
        return String.format("%s %s %s %s", getString(R.string.file_picker_free_memory_size), FileUtils.formatFileSize(freeBlockSize * availableBlocks), getString(R.string.file_picker_of_memory_size), FileUtils.formatFileSize(totalBlockSize * blockCount));
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
        // selectedFiles is static, so it is emptied here to keep a later picker from starting with
        // this one's selection.
        clearSelection();
        adapter.toggleSelectionMode();
    }

    /***
     * this callback is for single file selection from Adapter
     */
    @Override
    public void onFileChosen(String filePath) {
        // A single tap sends a one-element list through the same path as the multi-select send,
        // which also dismisses the picker.
        if (listener != null) {
            ArrayList<String> path = new ArrayList<String>();
            path.add(filePath);
            sendSelection(path);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (galleryPicked) {  //close once the gallery has returned a result
            dismiss();
        }

    }

    @Override
    public void onGalleryRequested() {
        // Shown through the child fragment manager, so the picker's parent fragment is this one.
        MediaPickerFragment fragment = MediaPickerFragment.newInstance(null, 2, 2, false, false, "", false);
        fragment.show(getChildFragmentManager(), "");
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result forwards nothing.
        if (resultCode == Activity.RESULT_CANCELED) return;
        // Only results for request code 8 that carry both the filesKey and isPhoto extras are
        // forwarded, as the paths of the returned Photo items.
        if (requestCode == 8) {
            if (data != null) {
                if (data.getExtras().containsKey("filesKey") && data.getExtras().containsKey("isPhoto") && listener != null) {
                    List<Photo> photos = data.getParcelableArrayListExtra("filesKey");
                    ArrayList<String> paths = new ArrayList<String>();
                    for (Photo photo : photos) {
                        paths.add(photo.path);
                    }
                    // The picker is not closed here; onResume() closes it on its next call because of
                    // this flag.
                    galleryPicked = true;
                    if (listener != null) {
                        listener.onFilesPicked(paths);
                    }
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        //empty
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation instanceof AlphaAnimation) {
            actionModeToolbar.setVisibility(View.GONE);
        } else {
            // When no files remain selected, the spin-out has ended. The main toolbar's navigation
            // button then rotates from 45 to 90 degrees and fades in over 90 ms, after which its
            // rotation is reset to 0. Otherwise the spin-in has ended and the selection toolbar
            // shows the delete icon.
            if (selectedFiles.size() == 0) {
                RotateAnimation rotateToOrigin = new RotateAnimation (45f, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateToOrigin.setDuration(90);
                rotateToOrigin.setFillAfter(true);
                rotateToOrigin.setStartOffset(0);
                rotateToOrigin.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //empty
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        View navigationButton = AppUtils.findNavigationButton(toolbar);
                        navigationButton.setRotation(0f);
                        navigationButton.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        //empty
                    }
                });
                AlphaAnimation alphaIn = new AlphaAnimation(0f, 1f);
                alphaIn.setStartOffset(0);
                alphaIn.setFillAfter(true);
                alphaIn.setDuration(90);
                // true makes both animations share the set's interpolator.
                AnimationSet backToNormal = new AnimationSet(true);
                backToNormal.addAnimation(rotateToOrigin);
                backToNormal.addAnimation(alphaIn);
                AppUtils.findNavigationButton(toolbar).clearAnimation();
                AppUtils.findNavigationButton(toolbar).startAnimation(backToNormal);
            } else {
                actionModeToolbar.setNavigationIcon(R.drawable.ic_delete);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //empty
    }

    /**
     * Delivers paths to the host and dismisses. With no host it logs an exception, built only to
     * carry a stack trace, and leaves the dialog open.
     */
    private void sendSelection(ArrayList<String> path) {
        if (listener != null) {
            listener.onFilesPicked(path);
            dismiss();
        } else {
            try {
                throw new Exception("FilePickerFragment mlistener is null");
            } catch (Exception e) {
                Main.logger.error(e);
            }
        }
    }

    @Override
    public void onPickerResult(int requestCode, List<Photo> results, String caption, boolean isOriginal, boolean isPhoto) {
        ArrayList<String> paths = new ArrayList<String>();
        for (Photo photo : results) {
            paths.add(photo.path);
        }
        if (listener != null) {
            listener.onFilesPicked(paths);
            dismiss();
        }
    }





    /**
     * Implemented by the parent fragment or the activity to receive picked file paths.
     */
    public interface FilePickerInteraction {
        void onFilesPicked(ArrayList<String> paths);
    }

}
