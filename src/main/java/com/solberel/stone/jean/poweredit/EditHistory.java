/*
 * Keeps edit snapshots in a list, newest first, with cursor pointing at the entry now shown. Undo
 * moves the cursor toward older entries and redo moves it back toward newer ones; each move asks
 * that entry's tool to load its saved images. saveBitmap writes snapshots to numbered PNG files,
 * and recordEdit stores their paths. Recording after an undo drops the entries that could have
 * been redone.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * 对编辑进行撤销和重做的类。
 */
class EditHistory {
    private PaneView pane;
    private String directory;
    private boolean locked = false;
    /**
     * Suffixes are hex and start at 64, so the first file ends in 40.png, the next in 41.png;
     * clear sets the counter back to 64.
     */
    private int fileCounter = 64;
    /**
     * Is -1 while nothing is recorded; otherwise it is an index into history, where 0 is the
     * newest entry.
     */
    private int cursor = -1;
    private LinkedList<HistoryEntry> history = new LinkedList<HistoryEntry>();

    EditHistory(String directory, PaneView pane){
        this.directory = directory;
        this.pane = pane;
    }

    String nextFileSuffix(){
        return Integer.toHexString(fileCounter++);
    }

    String saveBitmap(BaseTool item, Bitmap bitmap){
        if (bitmap.getRowBytes() * bitmap.getHeight() > 0){
            // directory is joined with no separator, so it must already end with one.
            String path = directory + nextFileSuffix() + ".png";
            FileOutputStream os;
            try {
                os = new FileOutputStream(path);
            } catch (FileNotFoundException e) {
                return null;
            }

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            try {
                os.flush();
                os.close();
            } catch (IOException e) {
                return null;
            }

            return path;
        } else {
            bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        return null;
    }

    void updateCurrentPosition(float positionX, float positionY){
        if(cursor >= 0 && cursor < history.size()){
            history.get(cursor).posX = positionX;
            history.get(cursor).posY = positionY;
        }
    }

    void recordEdit(BaseTool tool, float positionX, float positionY, String overlayPath, String imagePath, Bitmap bmp){
        // Entries at indices below cursor are the undone, newer ones. For example, with [E3, E2,
        // E1] and cursor 1, E3 is removed and E4 is added, giving [E4, E2, E1] with cursor 0.
        if(cursor > 0){
            for(int i = 0; i < cursor; i++){
                history.removeFirst();
            }
        }

        history.addFirst(new HistoryEntry(tool, positionX, positionY, overlayPath, imagePath, bmp));
        cursor = 0;
    }

    void undo(){
        BaseTool handler = pane.getCurrentHandler();

        // While the current tool has an edit in progress, undo is sent to that tool and the
        // history is left untouched.
        if(handler.isActive()){
            handler.drawAction(null, TouchAction.UNDO_EDIT, 0.f, 0.f, null);
        } else {
            if(cursor < history.size() - 1){
                String previousImagePath = history.get(cursor).imagePath;

                cursor++;
                HistoryEntry entry = history.get(cursor);
                entry.tool.loadImages(entry.posX, entry.posY, entry.overlay, entry.overlayPath, entry.imagePath, previousImagePath);
            } else if(history.size() == 1 && cursor == 0){
                String previousImagePath = history.get(cursor).imagePath;

                HistoryEntry entry = history.get(cursor);
                entry.tool.loadImages(entry.posX, entry.posY, entry.overlay, entry.overlayPath, entry.imagePath, previousImagePath);
            }
        }
    }

    void redo(){
        String previousImagePath = history.get(cursor).imagePath;

        // Redo needs a newer entry, meaning a cursor of 1 or more; the path of the entry being
        // left is passed to reloadImages.
        if(cursor - 1 >= 0){
            cursor--;
            HistoryEntry entry = history.get(cursor);
            entry.tool.reloadImages(entry.posX, entry.posY, entry.overlay, entry.overlayPath, entry.imagePath, previousImagePath);
        }
    }

    void clear(){
        while(history.size() > 0){
            history.removeFirst();
            cursor = -1;
        }

        fileCounter = 64;
    }

    boolean isEmpty() {
        return history.isEmpty();
    }

    HistoryEntry getCurrentEntry(){
        return history.get(cursor);
    }
}
