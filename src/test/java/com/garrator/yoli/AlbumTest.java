/*
 * Robolectric tests that drive the album screen the way a user reaches it: sign in, open it from
 * Home, switch its three tabs, play catalogue tracks and stored files through the activity's
 * player service, and scan device storage for audio. openAlbum records each opened album in a
 * static list, and the @After method stops their player services and resets application state, so
 * every test starts clean. A second group of helpers writes minimal but valid WAV, MP3, FLAC, Ogg
 * Vorbis, Monkey's Audio and WavPack files byte by byte. These files feed both the scan tests and
 * a direct check of the audio reader library's durations and stream fields.
 */
package com.garrator.yoli;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.garrator.yoli.bean.AudioInfo;
import com.garrator.yoli.bean.Music;
import com.garrator.yoli.ui.AlbumActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.ScanActivity;
import com.garrator.yoli.ui.fragment.AlbumCustomFragment;
import com.garrator.yoli.ui.fragment.AlbumMusicFragment;
import com.garrator.yoli.ui.fragment.AlbumNoiseFragment;
import com.garrator.yoli.ui.fragment.HomeFragment;
import com.common.network.http.callback.ResultCallback;
import com.garrator.yoli.network.HttpURLs;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.HttpUtils;
import com.garrator.yoli.utils.PrefsUtils;
import com.garrator.yoli.utils.TabFactory;
import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.util.AudioReaders;
import com.piterwilson.audio.MP3RadioStreamPlayer;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The album, the audio player and the audio library. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Holds the files written by the format test and deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    /**
     * Filled by openAlbum and read, then emptied, by endPlayers after each test. It is static
     * because endPlayers is a static helper.
     */
    private static final java.util.List<AlbumActivity> albums = new java.util.ArrayList<>();

    @After
    public void out() {
        endPlayers();
        // The application instance and the tab factory keep their state between tests in the same
        // run, so the signed-in user and the built tabs are reset here.
        YoliApplication.getInstance().logout();
        TabFactory.clearTabs();
    }

    /** The host ends the player services of the albums opened (their progress timers post from their own threads). */
    static void endPlayers() {
        for (AlbumActivity album : albums) {
            // An album whose service was never bound still has a null playerService and is
            // skipped.
            if (album.playerService != null) album.playerService.getService().onDestroy();
        }
        albums.clear();
        // Lets the main looper run for 100 ms so that work already posted by the stopped services
        // drains before the next test.
        Stands.idleFor(100);
    }

    // ---- the album as the program reaches it ----

    /** Opens the album from Home and waits for the catalogue (HYPNOTIC_MUSIC) in the white-noise list. */
    static AlbumActivity openAlbum(MainActivity main) {
        // The Home fragment's image view is the entry point to the album. The started activity is
        // recorded so that its player can be stopped afterwards.
        Stands.click(Stands.fragment(main, HomeFragment.class).getView(), R.id.image_view);
        AlbumActivity album = Stands.next(main, AlbumActivity.class).get();
        albums.add(album);
        // Three rows in the white-noise tab mean the catalogue has arrived and been bound.
        Stands.until("the white-noise list", () -> list(album, AlbumNoiseFragment.class).getCount() == 3);
        return album;
    }

    static ListView list(AlbumActivity album, Class<? extends android.support.v4.app.Fragment> tab) {
        // Every tab lays out its list under the same id, so the lookup starts from the fragment's
        // own view and not from the activity.
        return (ListView) Stands.fragment(album, tab).getView().findViewById(R.id.list_view);
    }

    /** A tap on a row of the list (taps closer than a second apart are dropped by the app). */
    static void tap(ListView list, int position) {
        Stands.idleFor(1000);
        // performItemClick returns true only when an item-click listener is set, so the assertion
        // also proves that the tab wired one.
        assertTrue(list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position)));
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int image(View view) {
        // The Robolectric shadow remembers which resource a drawable was loaded from, so tests
        // compare it with R.drawable constants to tell which icon is showing.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The mini-player's play/pause button (the rows have their own "play" icons). */
    static View miniPlay(AlbumActivity album) {
        // The lookup is scoped to the mini-player container so that it cannot match a row's icon
        // that uses the same id.
        return album.findViewById(R.id.music_play).findViewById(R.id.play);
    }

    static String playing(AlbumActivity album) {
        // Catalogue tracks are Music objects and files from the user's own tab are AudioInfo. Any
        // other type fails the cast, and a null current item fails on getSongName.
        Object current = album.playerService.getCurrent();
        return current instanceof Music ? ((Music) current).getName() : ((AudioInfo) current).getSongName();
    }

    /** Advances the main looper's clock: the player's position runs with it. */
    static void later(long millis) {
        // Only the main looper's clock moves, so timers the player posts there fire as if this
        // much time had passed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @Test
    public void albumScreenAndMiniPlayer() {
        MainActivity main = Stands.signIn("13800001701", "secret1", null).get();
        AlbumActivity album = openAlbum(main);
        // tabs and pages follow each other
        SegmentTabLayout tabs = album.findViewById(R.id.tl);
        ViewPager pager = album.findViewById(R.id.vp);
        // Clicking the third title moves the pager there, and moving the pager moves the tab
        // selection back. The pager returns to page 0 so the white-noise list is in view for the
        // steps below.
        tabs.getTitleView(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getCurrentTab());
        pager.setCurrentItem(0);
        // the play-time limit and the order
        Stands.click(album.getWindow().getDecorView(), R.id.duration);
        assertEquals("Stops after 30 minutes", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.duration_30, image(album.findViewById(R.id.duration)));
        Stands.click(album.getWindow().getDecorView(), R.id.type);
        assertEquals("Repeat one", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.single, image(album.findViewById(R.id.type)));
        // a track plays in the mini-player
        assertEquals(View.GONE, album.findViewById(R.id.music_play).getVisibility());
        tap(list(album, AlbumNoiseFragment.class), 1);
        Stands.until("the mini-player", () -> album.findViewById(R.id.music_play).getVisibility() == View.VISIBLE);
        assertEquals("Ocean waves", text(album, R.id.music_name));
        assertEquals(R.drawable.pause, image(miniPlay(album)));
        ZzHorizontalProgressBar progress = album.findViewById(R.id.progress_bar);
        // The bar's maximum is the player's duration. As the 3 s check below shows, that duration
        // is in microseconds.
        assertEquals(album.playerService.getPlayer().getDuration(), progress.getMax());
        later(3000);
        Stands.until("the progress", () -> "00:03".equals(text(album, R.id.time)));
        // 3000 ms of looper time gives a progress of about 3,000,000, and integer division by
        // 1,000,000 gives 3 even if the value ran a little past it.
        assertEquals(3, progress.getProgress() / 1000000);
        // The mini-player button pauses the player and switches its icon back to play.
        assertTrue(miniPlay(album).performClick());
        assertEquals(R.drawable.play, image(miniPlay(album)));
        assertTrue(album.playerService.getPlayer().isPause());
    }

    @Test
    public void whiteNoisePlaysTheListOrPauses() {
        MainActivity main = Stands.signIn("13800001702", "secret2", null).get();
        AlbumActivity album = openAlbum(main);
        ListView noise = list(album, AlbumNoiseFragment.class);
        tap(noise, 0);
        // The player object exists only once a track has been requested, hence the null check
        // before reading its state.
        Stands.until("Rain playing", () -> album.playerService.getPlayer() != null
                && album.playerService.getPlayer().getState() == MP3RadioStreamPlayer.State.Playing);
        assertEquals("Rain", playing(album));
        // The catalogue row is streamed from a server URL, and the check is on its path suffix
        // only.
        assertTrue(album.playerService.getPlayer().getUrlString().endsWith("/files/music/101.wav"));
        assertEquals(R.drawable.pause, image(noise.getChildAt(0).findViewById(R.id.play)));
        // the same track again: pause, then resume
        tap(noise, 0);
        assertTrue(album.playerService.getPlayer().isPause());
        Stands.until("the row's icon", () -> image(noise.getChildAt(0).findViewById(R.id.play)) == R.drawable.play);
        tap(noise, 0);
        assertFalse(album.playerService.getPlayer().isPause());
        // another track: the list plays from it
        tap(noise, 2);
        Stands.until("Forest night playing", () -> "Forest night".equals(playing(album))
                && album.playerService.getPlayer().getState() == MP3RadioStreamPlayer.State.Playing);
        assertEquals("Forest night", text(album, R.id.music_name));
    }

    @Test
    public void lightMusicPlaysTheList() {
        MainActivity main = Stands.signIn("13800001703", "secret3", null).get();
        AlbumActivity album = openAlbum(main);
        ((SegmentTabLayout) album.findViewById(R.id.tl)).getTitleView(1).performClick();
        ListView music = list(album, AlbumMusicFragment.class);
        Stands.until("the light-music list", () -> music.getCount() == 3);
        tap(music, 1);
        Stands.until("Slow piano playing", () -> album.playerService.getPlayer() != null
                && album.playerService.getPlayer().getState() == MP3RadioStreamPlayer.State.Playing);
        assertEquals("Slow piano", playing(album));
        assertTrue(album.playerService.getPlayer().getUrlString().endsWith("/files/music/202.wav"));
        // A second tap on the playing row pauses it, as in the white-noise tab.
        tap(music, 1);
        assertTrue(album.playerService.getPlayer().isPause());
    }

    /** The root of the device's storage (mounted), where a user keeps audio files. */
    private static File storage() {
        // The first external files directory looks like <root>/Android/data/<package>/files.
        // Cutting the path at "/Android/data/" leaves the storage root.
        String own = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0].getPath();
        File root = new File(own.substring(0, own.indexOf("/Android/data/")));
        // Without a mounted state, code that checks external storage state would treat this root
        // as unavailable.
        ShadowEnvironment.setExternalStorageState(root, android.os.Environment.MEDIA_MOUNTED);
        return root;
    }

    /** A row of the list, laid out. */
    static View row(ListView list, int position) {
        // A ListView builds its child views only during layout, so it is measured and laid out at
        // 480 by 800 first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Children are indexed from the first visible row, so the list position is shifted by it.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens the scan from the album's own-music tab. */
    static ScanActivity openScan(AlbumActivity album) {
        ((SegmentTabLayout) album.findViewById(R.id.tl)).getTitleView(2).performClick();
        Stands.click(Stands.fragment(album, AlbumCustomFragment.class).getView(), R.id.add_layout);
        ScanActivity scan = Stands.next(album, ScanActivity.class).get();
        // The loading layout is hidden once the scan has finished.
        Stands.until("the scan", () -> scan.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return scan;
    }

    @Test
    public void scanFindsStoredAudio() throws Exception {
        File root = storage();
        // Each of these stereo 44.1 kHz WAV files has 264,600 frames of 4 bytes, so 1,058,400 data
        // bytes, just over 1 MiB (1,048,576), and lasts 6 s. The copy under Download has the same
        // fill and so the same content.
        wav(new File(root, "Calm - Brook.wav"), 2, 44100, 6.0, 1);
        wav(new File(root, "Download/Calm - Brook.wav"), 2, 44100, 6.0, 1);
        // The MP3 is 2600 frames of 417 bytes, 1,084,200 bytes, lasting about 67.9 s.
        mp3(new File(root, "Music/Night.mp3"), 2600);
        // The mono 8 kHz file has 96,000 bytes, under 1 MiB. The 96 kHz file has 1,152,000 bytes
        // but lasts only 3 s. The hidden-folder file is large enough but sits under a dot folder.
        // The scan drops all three.
        wav(new File(root, "tiny.wav"), 1, 8000, 6.0, 2);
        wav(new File(root, "short.wav"), 2, 96000, 3.0, 3);
        wav(new File(root, ".hidden/secret.wav"), 2, 44100, 6.0, 4);
        MainActivity main = Stands.signIn("13800001705", "secret5", null).get();
        AlbumActivity album = openAlbum(main);
        ScanActivity scan = openScan(album);
        // the same content once, nothing under 1 MiB or 5 s, no hidden folder
        ListView found = scan.findViewById(R.id.list_view);
        // Of the six files only the Brook content, counted once, and Night.mp3 remain, so two rows
        // appear.
        assertEquals(2, found.getCount());
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) names.add(((AudioInfo) found.getItemAtPosition(i)).getSongName());
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Brook", "Night")), names);
        // Both found rows are clicked before saving, and both then reach the database.
        assertTrue(row(found, 0).performClick());
        assertTrue(row(found, 1).performClick());
        Stands.click(scan.getWindow().getDecorView(), R.id.edit_save);
        assertTrue(scan.isFinishing());
        assertEquals(2, DbManager.getDatabase().query(AudioInfo.class).size());
        // Robolectric does not hand a finished activity's result back to its caller, so the scan's
        // result code and intent are given to the album by hand.
        shadowOf(album).receiveResult(new Intent(album, ScanActivity.class), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(2, list(album, AlbumCustomFragment.class).getCount());

        // a second scan knows them
        scan = openScan(album);
        // Both files are already in the database, so the second scan lists nothing new.
        assertEquals(0, ((ListView) scan.findViewById(R.id.list_view)).getCount());
        Stands.click(scan.getWindow().getDecorView(), R.id.edit_save);
        // Saving with nothing found ends the scan as cancelled.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    /** Audio files found by an earlier scan, stored as the scan stores them. */
    private static AudioInfo stored(File file, String name, int millis) throws IOException {
        AudioInfo info = new AudioInfo();
        info.setFilePath(file.getPath());
        info.setSongName(name);
        // The hash is the file's MD5 in lower case, the same content key the scan compares
        // against.
        info.setHash(com.garrator.yoli.utils.Md5Utils.md5Of(file).toLowerCase());
        // The duration is in milliseconds. The player later reports it as microseconds, so 7000
        // here becomes 7,000,000.
        info.setDuration(millis);
        info.setFileExt("wav");
        info.setFileSize(file.length());
        // A saved row lets the own tab list the file without running a scan. These small mono
        // files are below the scan's size rule and could not be added by scanning.
        DbManager.getDatabase().save(info);
        return info;
    }

    @Test
    public void ownMusicPlaysStoredFilesAndAddsByScan() throws Exception {
        MainActivity main = Stands.signIn("13800001704", "secret4", null).get();
        File root = storage();
        stored(wav(new File(root, "Tide.wav"), 1, 8000, 6.0, 5), "Tide", 6000);
        stored(wav(new File(root, "Hum.wav"), 1, 8000, 7.0, 6), "Hum", 7000);
        AlbumActivity album = openAlbum(main);
        ((SegmentTabLayout) album.findViewById(R.id.tl)).getTitleView(2).performClick();
        ListView own = list(album, AlbumCustomFragment.class);
        Stands.until("the stored files", () -> own.getCount() == 2);
        tap(own, 1);
        Stands.until("Hum playing", () -> album.playerService.getPlayer() != null
                && album.playerService.getPlayer().getState() == MP3RadioStreamPlayer.State.Playing);
        assertEquals("Hum", playing(album));
        // A stored file plays from its local path, not from a URL.
        assertEquals(new File(root, "Hum.wav").getPath(), album.playerService.getPlayer().getUrlString());
        assertEquals(7000000, album.playerService.getPlayer().getDuration());
        tap(own, 1);
        assertTrue(album.playerService.getPlayer().isPause());
        // The add row of the own tab leads to the scan screen.
        Stands.click(Stands.fragment(album, AlbumCustomFragment.class).getView(), R.id.add_layout);
        Stands.next(album, ScanActivity.class);
    }

    @Test
    public void playerAdvancesInOrderRepeatsOneAndStopsAtTheLimit() throws Exception {
        MainActivity main = Stands.signIn("13800001706", "secret6", null).get();
        File root = storage();
        stored(wav(new File(root, "One.wav"), 1, 8000, 6.0, 7), "One", 6000);
        stored(wav(new File(root, "Two.wav"), 1, 8000, 8.0, 8), "Two", 8000);
        AlbumActivity album = openAlbum(main);
        ((SegmentTabLayout) album.findViewById(R.id.tl)).getTitleView(2).performClick();
        ListView own = list(album, AlbumCustomFragment.class);
        Stands.until("the stored files", () -> own.getCount() == 2);
        tap(own, 0);
        Stands.until("One playing", () -> album.playerService.getPlayer() != null
                && album.playerService.getPlayer().getState() == MP3RadioStreamPlayer.State.Playing);
        // in order: at the end of One, after 700 ms, Two plays, a local file again
        later(6000);
        later(700);
        assertEquals("Two", playing(album));
        assertEquals("Two", text(album, R.id.music_name));
        assertEquals(new File(root, "Two.wav").getPath(), album.playerService.getPlayer().getUrlString());
        assertEquals(8000000, album.playerService.getPlayer().getDuration());
        // repeat one: Two again
        Stands.click(album.getWindow().getDecorView(), R.id.type);
        // Two lasts 8 s. After it ends and the 700 ms gap has passed, Two starts again rather than
        // advancing.
        later(8000);
        later(700);
        assertEquals("Two", playing(album));
        assertEquals(MP3RadioStreamPlayer.State.Playing, album.playerService.getPlayer().getState());
        // the limit (15 minutes from the start) pauses the player on its next tick
        PrefsUtils.putLong("SP_AUDIO_TIME", System.currentTimeMillis() - 16 * 60 * 1000);
        Stands.until("paused at the limit", () -> album.playerService.getPlayer().isPause());
        Stands.until("the mini-player's play button", () -> image(miniPlay(album)) == R.drawable.play);
        // without a limit it plays on
        for (int i = 0; i < 4; i++) Stands.click(album.getWindow().getDecorView(), R.id.duration);
        assertEquals("Plays without a time limit", ShadowToast.getTextOfLatestToast());
        assertTrue(miniPlay(album).performClick());
        assertFalse(album.playerService.getPlayer().isPause());
        PrefsUtils.putLong("SP_AUDIO_TIME", System.currentTimeMillis() - 16 * 60 * 1000);
        // 1.5 s of idle time lets a progress tick run with the start still 16 minutes back.
        // Without a limit the player keeps playing.
        Stands.idleFor(1500);
        assertFalse(album.playerService.getPlayer().isPause());
    }

    @Test
    public void catalogueIsReplacedAndHelpSleepAnswered() {
        MainActivity main = Stands.signIn("13800001707", "secret7", null).get();
        // Opening the album twice fetches the catalogue twice.
        openAlbum(main);
        AlbumActivity again = openAlbum(main);
        Stands.quiet();
        // the second answer replaces the stored catalogue; the list reloads from it in the background
        assertEquals(6, DbManager.getDatabase().query(Music.class).size());
        Stands.until("the light-music list", () -> list(again, AlbumMusicFragment.class).getCount() == 3);
        // HELP_SLEEP (code 69) answers its caller
        final java.util.List<Integer> answered = new java.util.ArrayList<>();
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("token", YoliApplication.getInstance().getToken());
        HttpUtils.requestSigned(again, HttpURLs.HELP_SLEEP, 69, params, new ResultCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                // The callback records the id when the answer parses with code 0, -1 when the code
                // is anything else, and -id on a transport error. Only a successful call with its
                // own id yields the single value 69.
                answered.add(-id);
            }

            @Override
            public void onResponse(Object response, int id) {
                answered.add(((BaseParser) response).getCode() == 0 ? id : -1);
            }
        });
        Stands.until("HELP_SLEEP answered", () -> !answered.isEmpty());
        assertEquals(java.util.Collections.singletonList(69), answered);
    }

    // ---- small real audio files ----

    private static byte[] le(long v, int n) {
        // Writes the n low bytes of v, least significant first, so le(0x1234, 2) gives {0x34,
        // 0x12}. Bytes above n are dropped.
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >>> (8 * i));
        return b;
    }

    private static File write(File f, byte[]... parts) throws IOException {
        // Parent folders are created first so that nested paths such as ".hidden/secret.wav" can
        // be written.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (byte[] p : parts) out.write(p);
        }
        return f;
    }

    /** PCM WAV, 16 bit; the data bytes are filled with the byte fill (files with the same size differ by it). */
    static File wav(File f, int channels, int rate, double seconds, int fill) throws IOException {
        // The data size is frames times channels times 2 bytes. For example, 8000 Hz for 2.0 s on
        // one channel gives 16,000 frames and 32,000 bytes.
        int data = (int) Math.round(rate * seconds) * channels * 2;
        ByteBuffer h = ByteBuffer.allocate(44);
        // This is the 44-byte canonical header. The RIFF size counts everything after its own
        // field, which is 36 header bytes plus the data. The byte rate and block align follow from
        // the channel count and the 2-byte samples.
        h.put("RIFF".getBytes()).put(le(36 + data, 4)).put("WAVE".getBytes()).put("fmt ".getBytes()).put(le(16, 4))
                .put(le(1, 2)).put(le(channels, 2)).put(le(rate, 4)).put(le(rate * channels * 2, 4)).put(le(channels * 2, 2))
                .put(le(16, 2)).put("data".getBytes()).put(le(data, 4));
        byte[] pcm = new byte[data];
        java.util.Arrays.fill(pcm, (byte) fill);
        return write(f, h.array(), pcm);
    }

    /** FLAC: its STREAMINFO block (16 bit), then frame bytes. */
    static File flac(File f, int channels, int rate, long samples) throws IOException {
        ByteBuffer info = ByteBuffer.allocate(34);
        // The minimum and maximum block sizes are 4096, and the six zero bytes leave the minimum
        // and maximum frame sizes unknown.
        info.putShort((short) 4096).putShort((short) 4096).put(new byte[6]);
        // This packs the sample rate (20 bits), the channel count minus one (3 bits), the bits per
        // sample minus one, which is 15 for 16 bits, and a 36-bit total sample count. For example,
        // 120,000 samples at 48 kHz give 2500 ms. The 16 zero bytes are the MD5 field.
        info.putLong(((long) rate << 44) | ((long) (channels - 1) << 41) | ((long) 15 << 36) | samples).put(new byte[16]);
        // The metadata block header marks this as the last block, of type STREAMINFO, with a
        // 34-byte length. The zero bytes that follow stand in for audio frames.
        return write(f, "fLaC".getBytes(), new byte[]{(byte) 0x80, 0, 0, 34}, info.array(), new byte[4096]);
    }

    /** MPEG-1 Layer III at 128 kbit/s and 44.1 kHz, stereo: frames of 417 bytes (1152 samples each). */
    static File mp3(File f, int frames) throws IOException {
        // At 128 kbit/s and 44.1 kHz, a frame is 144 × 128000 / 44100 bytes, rounded down to 417,
        // with no padding.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Every frame is the same header followed by zero bytes.
        for (int i = 0; i < frames; i++) all.write(frame, 0, frame.length);
        return write(f, all.toByteArray());
    }

    private static final int[] OGG_CRC = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int r = i << 24;
            // Builds the table MSB first: each byte is shifted through 8 steps, and the polynomial
            // is XORed in whenever the top bit falls out.
            for (int j = 0; j < 8; j++) r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
            OGG_CRC[i] = r;
        }
    }

    private static byte[] oggPage(int type, long granule, int sequence, byte[]... packets) {
        ByteArrayOutputStream segments = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
        for (byte[] p : packets) {
            int n = p.length;
            // The lacing values are one 255 for each full 255 bytes and then the remainder. A
            // 200-byte packet gives {200}, and a 510-byte packet gives {255, 255, 0}, so that its
            // end is still marked.
            for (; n >= 255; n -= 255) segments.write(255);
            segments.write(n);
            body.write(p, 0, p.length);
        }
        ByteBuffer page = ByteBuffer.allocate(27 + segments.size() + body.size());
        // The page header holds the capture pattern, version 0, the header-type flags, the granule
        // position, stream serial 1, the page sequence, a zeroed checksum, the segment count and
        // the lacing table.
        page.put("OggS".getBytes()).put((byte) 0).put((byte) type).put(le(granule, 8)).put(le(1, 4)).put(le(sequence, 4))
                .put(new byte[4]).put((byte) segments.size()).put(segments.toByteArray()).put(body.toByteArray());
        byte[] out = page.array();
        int crc = 0;
        // The checksum is computed over the whole page while its field is still zero, and is then
        // written at byte offset 22.
        for (byte b : out) crc = (crc << 8) ^ OGG_CRC[((crc >>> 24) ^ b) & 0xff];
        System.arraycopy(le(crc, 4), 0, out, 22, 4);
        return out;
    }

    private static byte[] vorbisPacket(int type, byte[] rest) {
        // Each Vorbis header packet is its type byte, then "vorbis", then its body.
        return ByteBuffer.allocate(7 + rest.length).put((byte) type).put("vorbis".getBytes()).put(rest).array();
    }

    /** Ogg Vorbis: the three header packets, then an audio page that ends at this many samples. */
    static File ogg(File f, int channels, int rate, long samples) throws IOException {
        // The identification body holds version 0, the channel count and rate, a 128 kbit/s
        // nominal bitrate with zero maximum and minimum, the block-size byte and the framing flag.
        byte[] id = ByteBuffer.allocate(23).put(le(0, 4)).put((byte) channels).put(le(rate, 4)).put(le(0, 4))
                .put(le(128000, 4)).put(le(0, 4)).put((byte) 0xB8).put((byte) 1).array();
        byte[] vendor = "Yoli test".getBytes();
        // The comment header holds the vendor string with its length, zero user comments and the
        // framing bit.
        byte[] comment = ByteBuffer.allocate(9 + vendor.length).put(le(vendor.length, 4)).put(vendor).put(le(0, 4)).put((byte) 1).array();
        // The first page carries the beginning-of-stream flag and the identification packet. The
        // second carries the comment and setup packets. The last carries the end-of-stream flag,
        // with its granule set to the total sample count.
        return write(f, oggPage(2, 0, 0, vorbisPacket(1, id)),
                oggPage(0, 0, 1, vorbisPacket(3, comment), vorbisPacket(5, new byte[4])),
                oggPage(4, samples, 2, new byte[200]));
    }

    /** Monkey's Audio 3.99: descriptor and header (16 bit), then frame bytes. */
    static File ape(File f, int channels, int rate, int blocksPerFrame, int frames, int finalFrameBlocks) throws IOException {
        // The descriptor gives version 3990 and declares 52 descriptor bytes and 24 header bytes.
        // The rest of its 52 bytes stay zero.
        ByteBuffer descriptor = ByteBuffer.allocate(52).put("MAC ".getBytes()).put(le(3990, 2)).put(le(0, 2)).put(le(52, 4)).put(le(24, 4));
        // The header fields are the compression level, flags, blocks per frame, blocks in the
        // final frame, total frames, bits per sample, channels and rate. The duration is (frames −
        // 1) × blocksPerFrame + finalFrameBlocks samples.
        byte[] header = ByteBuffer.allocate(24).put(le(2000, 2)).put(le(0, 2)).put(le(blocksPerFrame, 4)).put(le(finalFrameBlocks, 4))
                .put(le(frames, 4)).put(le(16, 2)).put(le(channels, 2)).put(le(rate, 4)).array();
        return write(f, descriptor.array(), header, new byte[8192]);
    }

    /** WavPack 4: one block header (44.1 kHz, stereo), then block bytes. */
    static File wv(File f, long samples) throws IOException {
        // The block size field counts the 24 header bytes after it plus the 4096 data bytes. The
        // block starts at index 0 and holds all the samples. The flags word is packed from the
        // shifted and OR'd values shown.
        byte[] block = ByteBuffer.allocate(32).put("wvpk".getBytes()).put(le(24 + 4096, 4)).put(le(0x407, 2)).put(new byte[2])
                .put(le(samples, 4)).put(le(0, 4)).put(le(samples, 4)).put(le((9L << 23) | 1, 4)).put(new byte[4]).array();
        return write(f, block, new byte[4096]);
    }

    private static AudioFileInfo read(File file) {
        // The reader is chosen by file extension and then reads the file's bytes.
        return AudioReaders.findByFileName(file.getPath()).readFile(file);
    }

    @Test
    public void audioLibraryReadsEachFormat() throws Exception {
        AudioFileInfo mp3 = read(mp3(folder.newFile("song.mp3"), 100));
        // 100 frames of 1152 samples, less the decoder delay of 529 samples
        assertEquals(Math.round((100 * 1152 - 529) * 1000.0 / 44100), mp3.getDuration());
        assertEquals(44100, mp3.getSampleRate());
        assertEquals("mp3", mp3.getExtension());

        AudioFileInfo ape = read(ape(folder.newFile("song.ape"), 2, 44100, 73728, 3, 20000));
        // 2 × 73,728 + 20,000 = 167,456 samples at 44.1 kHz is about 3797 ms.
        assertEquals(Math.round((2 * 73728 + 20000) * 1000.0 / 44100), ape.getDuration());
        assertEquals("Monkey's Audio", ape.getCodecName());
        assertEquals(2, ape.getChannels());
        // The file is 52 + 24 + 8192 = 8268 bytes. 8268 × 8 bits over 3797 ms gives 17 kbit/s in
        // integer arithmetic.
        assertEquals(8268 * 8 / 3797, ape.getBitrate()); // kbit/s: 8268 bytes in 3797 ms

        AudioFileInfo flac = read(flac(folder.newFile("song.flac"), 2, 48000, 120000));
        assertEquals(2500, flac.getDuration());
        assertEquals(48000, flac.getSampleRate());

        AudioFileInfo wav = read(wav(folder.newFile("song.wav"), 1, 8000, 2.0, 0));
        assertEquals(2000, wav.getDuration());
        assertEquals("00:02", wav.getDurationText());

        AudioFileInfo ogg = read(ogg(folder.newFile("song.ogg"), 2, 44100, 132300));
        // 132,300 samples at 44.1 kHz is 3000 ms.
        assertEquals(3000, ogg.getDuration());
        assertEquals(44100, ogg.getSampleRate());

        AudioFileInfo wv = read(wv(folder.newFile("song.wv"), 220500));
        // 220,500 samples at 44.1 kHz is 5000 ms.
        assertEquals(5000, wv.getDuration());
        assertEquals("WavPack", wv.getCodecName());
        assertEquals(16, wv.getBitsPerSample());
        assertEquals(2, wv.getChannels());

        // a file too short to be audio has no duration, in each reader
        for (String name : new String[]{"bit.mp3", "bit.ape", "bit.flac", "bit.wav", "bit.ogg", "bit.wv"}) {
            // Eight bytes are too few for any of the headers above. A reader may return null or a
            // result without a positive duration.
            File bit = write(folder.newFile(name), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
            AudioFileInfo info = read(bit);
            assertTrue(name, info == null || info.getDuration() <= 0);
        }
        // An extension that no reader handles finds no reader.
        assertNull(AudioReaders.findByFileName("notes.txt"));
        assertEquals(java.util.Arrays.asList("mp3", "ape", "flac", "wav", "ogg", "wv"), AudioReaders.supportedFormats());
    }
}
