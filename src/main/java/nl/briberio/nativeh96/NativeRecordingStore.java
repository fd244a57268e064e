/*
 * Records a live stream to local storage as a pair of files, a .ts file holding the raw bytes and
 * a .json file describing it, and lists and deletes those recordings. A caller starts a recording
 * with an item, feeds bytes in through appendBytes as they are read, and ends with stop, which
 * writes the metadata or discards both files. The open stream, the files, the item, the byte count
 * and the segment bookkeeping all live in one instance, and every public instance method locks on
 * it, so appends from a reading thread cannot interleave with start or stop called from another
 * thread. isRecording reports whether an output stream is open, and that is the only sign that a
 * recording is in progress.
 */
package nl.briberio.nativeh96;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

final class NativeRecordingStore {
    private final File directory;
    /**
     * Keys of every segment appended since the last start; a key found here that is not the active
     * one is skipped by appendBytes.
     */
    private final Set<String> recordedSegments = new HashSet<>();
    private File videoFile;
    private File metadataFile;
    private FileOutputStream output;
    private NativeItem source;
    private long startedAt;
    /**
     * Key of the segment currently being written; consecutive reads of one segment share it.
     */
    private String activeSegmentKey = "";
    private long bytesWritten;

    public NativeRecordingStore(Context context) {
        File external = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir may return null when shared storage is unavailable, and the internal
        // files directory is used in that case.
        directory = new File(external == null ? context.getFilesDir() : external, "EasyVoice TV");
        if (!directory.exists()) directory.mkdirs();
    }

    public synchronized boolean isRecording() {
        return output != null;
    }

    /**
     * Only items whose kind is "recording" are handled. The video path comes from directStreamUrl,
     * and the metadata name comes from swapping a trailing .ts for .json, so name-42.ts gives
     * name-42.json in the store folder. The result is true when the video is gone afterwards; a
     * failed metadata delete does not change it.
     */
    public synchronized boolean delete(NativeItem item) {
        if (item == null || !"recording".equals(item.kind)) return false;
        try {
            File file = new File(Uri.parse(item.directStreamUrl).getPath());
            File meta = new File(directory, file.getName().replaceFirst("\\.ts$", ".json"));
            boolean deleted = !file.exists() || file.delete();
            if (meta.exists()) meta.delete();
            return deleted;
        } catch (Exception ignored) {
            return false;
        }
    }

    public boolean start(NativeItem item) {
        synchronized (this) {
            // Finishes any recording already running before the new files are opened, so at most
            // one output stream is open at a time.
            stop();
            try {
                // Both file names share the current time in milliseconds, which ties the .ts and
                // .json files of one recording together.
                String id = String.valueOf(System.currentTimeMillis());
                videoFile = new File(directory, "EasyVoice-TV-" + id + ".ts");
                metadataFile = new File(directory, "EasyVoice-TV-" + id + ".json");
                output = new FileOutputStream(videoFile, false);
                source = NativeItem.fromJson(item.toJson());
                startedAt = System.currentTimeMillis();
                bytesWritten = 0L;
                recordedSegments.clear();
                activeSegmentKey = "";
                return true;
            } catch (Exception error) {
                // Any failure, including one while converting the item, leaves output null, so
                // isRecording reports false.
                output = null;
                return false;
            }
        }
    }

    public synchronized NativeItem stop() {
        if (output == null) return null;
        try {
            // Errors on flush or close are ignored, and the recording is still judged by the bytes
            // counted.
            output.flush();
            output.close();
        } catch (Exception ignored) {
        }
        output = null;
        NativeItem item = recordingItem();
        // A recording under 1 KiB (1,024 bytes) is treated as empty: both files are removed and
        // null is returned. For example, a stop right after start leaves 0 bytes and no entry. So
        // is one whose metadata can't be written, since the list would never show it.
        if (bytesWritten < 1_024L || !writeMetadata(item)) {
            if (videoFile != null) videoFile.delete();
            if (metadataFile != null) metadataFile.delete();
            item = null;
        }
        // Clearing source makes recordingItem return null until the next start.
        source = null;
        recordedSegments.clear();
        activeSegmentKey = "";
        return item;
    }

    public synchronized void appendBytes(String segmentKey, byte[] data, int offset, int count) {
        // Nothing is written when no recording is open, when the key is null or empty, or when
        // count is not positive; the empty key is how reads that are not segments are kept out.
        if (output == null || segmentKey == null || segmentKey.isEmpty() || count <= 0) return;
        // A read with a new key switches the active segment unless that key was already recorded.
        // For example, reads keyed A, A, B, A write both A reads and the B read, then drop the
        // last A, so a segment that is fetched again is not duplicated.
        if (!segmentKey.equals(activeSegmentKey)) {
            if (recordedSegments.contains(segmentKey)) return;
            activeSegmentKey = segmentKey;
            recordedSegments.add(segmentKey);
        }
        try {
            output.write(data, offset, count);
            // The count grows only after a successful write; a failed write is dropped and not
            // counted.
            bytesWritten += count;
        } catch (Exception ignored) {
        }
    }

    public synchronized List<NativeItem> list() {
        ArrayList<NativeItem> result = new ArrayList<>();
        File[] files = directory.listFiles(new JsonFileFilter());
        if (files == null) return result;
        // Metadata files are ordered by the long value that NativeItemLongFunction(3) returns for
        // each file, largest first.
        Arrays.sort(files, Comparator.<File>comparingLong(new NativeItemLongFunction(3)).reversed());
        for (File file : files) {
            try {
                try (FileInputStream stream = new FileInputStream(file)) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] data = new byte[8192];
                    int count;
                    while ((count = stream.read(data)) >= 0) buffer.write(data, 0, count);
                    JSONObject json = new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
                    File video = new File(json.optString("file"));
                    // Metadata whose video file no longer exists is deleted and left out of the
                    // result.
                    if (!video.exists()) {
                        file.delete();
                        continue;
                    }
                    NativeItem item = NativeItem.fromJson(json.getJSONObject("item"));
                    item.kind = "recording";
                    // These fields are taken from the metadata and the file rather than from the
                    // stored item; id falls back to the video file name, and updatedAt falls back
                    // to 0 when started_at is missing.
                    item.id = json.optString("id", video.getName());
                    item.directStreamUrl = Uri.fromFile(video).toString();
                    item.extension = "ts";
                    item.subtitle = "Lokale opname";
                    item.updatedAt = json.optLong("started_at");
                    result.add(item);
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Builds the entry for the current recording from the start item with the same overrides that
     * list applies, so a new recording and one read back later look alike; returns null before
     * start or after stop.
     */
    private NativeItem recordingItem() {
        if (source == null || videoFile == null) return null;
        NativeItem item = NativeItem.fromJson(source.toJson());
        item.kind = "recording";
        item.id = videoFile.getName();
        item.directStreamUrl = Uri.fromFile(videoFile).toString();
        item.extension = "ts";
        item.subtitle = "Lokale opname";
        item.updatedAt = startedAt;
        return item;
    }

    /**
     * Writes the id, absolute video path, start time, byte count and item as one JSON object; list
     * reads back every key except bytes.
     */
    private boolean writeMetadata(NativeItem item) {
        if (item == null || metadataFile == null || videoFile == null) return false;
        try (FileOutputStream stream = new FileOutputStream(metadataFile, false)) {
            JSONObject json = new JSONObject();
            json.put("id", videoFile.getName());
            json.put("file", videoFile.getAbsolutePath());
            json.put("started_at", startedAt);
            json.put("bytes", bytesWritten);
            json.put("item", item.toJson());
            stream.write(json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Matches by name suffix only and case-sensitively, so a .JSON file is not listed; the
     * directory argument is ignored.
     */
    public static boolean isJsonFile(File directory, String name) {
        return name.endsWith(".json");
    }
}
