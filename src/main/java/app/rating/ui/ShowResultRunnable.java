/*
 * Runnable that puts a finished CompressEntity into the listener's TranslatingManagerActivity and
 * has it refresh its view from that entity.
 */
package app.rating.ui;

import photo.compress.video.compressor.videocompress.imagecompress.base.TranslatingManagerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.base.TranslatingResultListener;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;

public class ShowResultRunnable implements Runnable {
    public final CompressEntity entity;
    public final TranslatingResultListener listener;

    public ShowResultRunnable(TranslatingResultListener listener, CompressEntity entity) {
        this.listener = listener;
        this.entity = entity;
    }

    @Override // java.lang.Runnable
    public void run() {
        TranslatingManagerActivity translatingManagerActivity = this.listener.activity;
        // The entity is stored on the activity first and then read back from that field, so
        // refreshEntity and any later reader of the field see the same object.
        translatingManagerActivity.compressEntity = this.entity;
        translatingManagerActivity.refreshEntity(translatingManagerActivity.compressEntity);
    }
}
