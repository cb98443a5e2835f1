/*
 * Adapts the browser's ICommonFileEditorTarget to VFileEditor's IFileEditorTarget, forwarding each
 * callback one to one. Two forwards change names: onItemOpen goes to onItemClick and onFinished
 * goes to onFilesChanged. Both the single and the multi-file task end in
 * HandleFilesService.startFileTask. That call takes the selection count and bits from the
 * inherited fileEditor, and the directory from the target at the moment the task starts.
 */
package com.quatetix.lock.myview;

import android.view.View;

import com.quatetix.lock.HandleFilesService;

import java.io.File;
import java.util.List;

/**
 * The file browser's editor: VFileEditor's edit mode and selection over the current directory's files,
 * whose encrypt button hides the selected files and folders through HandleFilesService's file task.
 */
public class VCommonFileEditor extends VFileEditor {

    public interface ICommonFileEditorTarget {
        boolean hasDeleteButton();

        boolean isEncrypting();

        byte getFileType();

        void onEditModeExit();

        void onEditModeEnter();

        /** The task ended and the directory changed. */
        void onFilesChanged();

        /** The files of getCurrentDir, in the order the selection is indexed. */
        List<File> getFiles();

        int getCurrentId();

        boolean isMultiSelect();

        void onItemClick(int position);

        File getCurrentDir();
    }

    private final ICommonFileEditorTarget commonTarget;

    /**
     * The anonymous adapter is built in the super call, before commonTarget is assigned, so it
     * captures the parameter target rather than reading the field.
     */
    public VCommonFileEditor(View root, final ICommonFileEditorTarget target) {
        super(root, new IFileEditorTarget() {
            @Override
            public boolean hasDeleteButton() {
                return target.hasDeleteButton();
            }

            @Override
            public boolean isMultiSelect() {
                return target.isMultiSelect();
            }

            @Override
            public void onItemOpen(int pos) {
                target.onItemClick(pos);
            }

            @Override
            public void onEditModeEnter() {
                target.onEditModeEnter();
            }

            @Override
            public void onFinished() {
                target.onFilesChanged();
            }

            @Override
            public boolean isEncrypting() {
                return target.isEncrypting();
            }

            @Override
            public int getCurrentId() {
                return target.getCurrentId();
            }

            @Override
            public byte getFileType() {
                return target.getFileType();
            }

            @Override
            public void onEditModeExit() {
                target.onEditModeExit();
            }
        });
        // Kept because startMultiFileTask needs getCurrentDir, which IFileEditorTarget does not
        // carry.
        commonTarget = target;
    }

    @Override
    protected void startSingleFileTask() {
        // A single selection takes the same path as a multi selection, with a set count of 1.
        startMultiFileTask();
    }

    @Override
    protected void startMultiFileTask() {
        // The directory is read when the task starts, not when the selection was made, so it must
        // still be the directory whose listing the bits were set over.
        HandleFilesService.startFileTask(fileEditor.getSetCount(), fileEditor.getBits(), commonTarget.getCurrentDir());
    }
}
