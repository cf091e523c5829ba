/*
 * Wraps the Google Play Games SDK in one process-wide instance that a game engine drives through
 * simple calls. initialize parses a JSON options string into maps from the game's own keys to Play
 * Games leaderboard and achievement IDs, starts the SDK, and creates sign-in, leaderboard,
 * achievement and snapshot clients bound to the current activity. Each public method translates a
 * game key through those maps and starts an asynchronous SDK task. Private listeners then report
 * the outcome through static CommonFunction callbacks, but only while CommonFunction's
 * getGamePlayCallback returns true. The shared state is the authentication flag, the player ID set
 * by the sign-in listeners, and a forceReload flag that score loads clear and score submissions
 * set again.
 */
package app.playgames;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cyberxgames.akindosaga.SmartApplication;
import com.cyberxgames.gameengine.CommonFunction;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlayGamesService {

    /**
     * Creates the shared instance lazily; the method is synchronized so two concurrent first calls
     * cannot build two instances.
     */
    public static synchronized PlayGamesService getInstance() {
        if (instance == null)
            instance = new PlayGamesService();
        return instance;
    }

    /**
     * Returns the ID stored by onPlayerLoaded, or "" before that lookup succeeds and after
     * onAuthenticated finds the user signed out.
     */
    public String getPlayerId2() {
        return this.playerId;
    }

    /**
     * Runs only once: the initialized flag is set at the very end. An early return when Google APIs
     * are unavailable leaves it false, so a later call tries again.
     */
    public synchronized void initialize(String options) {
        if(this.initialized)
            return;
        if(!CommonFunction.getInstance().isGoogleApiAvailable())
            return;

        // The options must be a JSON object with boolean "debug", "autoconnect" and "notification"
        // members; a missing member makes get return null and getAsBoolean throw, which leaves
        // initialized false.
        Gson gsonOptions = new GsonBuilder().create();
        final JsonObject jsonOptions = gsonOptions.fromJson(options, JsonObject.class);

        this.debugMode = jsonOptions.get("debug").getAsBoolean();
        this.autoConnect = jsonOptions.get("autoconnect").getAsBoolean();
        this.notification = jsonOptions.get("notification").getAsBoolean();

        {
            // The registered deserializer reads only each entry's "id". For example,
            // "leaderboards": {"stage1": {"id": "L1"}} maps the game key "stage1" to an info whose
            // leaderboardId is "L1", so callers always pass "stage1".
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(
                LeaderboardInfo.class,
                (JsonDeserializer<LeaderboardInfo>)(json, type, context) -> parseLeaderboardInfo(json, type, context)
                );
            gsonOptions = gsonBuilder.create();
            // The full options string is parsed again only to take its "leaderboards" member; if
            // that member is absent, Gson returns null for the null element and the map becomes
            // null instead of empty.
            final JsonObject parsedOptions = gsonOptions.fromJson(options, JsonObject.class);
            final Type valueType = new TypeToken<Map<String, LeaderboardInfo>>(){}.getType();
            this.leaderboards = gsonOptions.fromJson(parsedOptions.get("leaderboards"), valueType);
        }

        {
            // Same two-step parse for achievements, but each entry must carry both "id" and
            // "incremental", because parseAchievementInfo calls getAsBoolean on the second.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(
                AchievementInfo.class,
                (JsonDeserializer<AchievementInfo>)(json, type, context) -> parseAchievementInfo(json, type, context)
            );
            gsonOptions = gsonBuilder.create();
            final JsonObject parsedOptions = gsonOptions.fromJson(options, JsonObject.class);
            final Type valueType = new TypeToken<Map<String, AchievementInfo>>(){}.getType();
            this.achievements = gsonOptions.fromJson(parsedOptions.get("achievements"), valueType);
        }

        // The SDK is initialized with the application object before any PlayGames client getter
        // below is used.
        PlayGamesSdk.initialize(SmartApplication.getInstance());

        // Clients are bound to the current activity. With no activity, every client field stays
        // null while initialized still becomes true, so later public calls do nothing and
        // initialize does not run again.
        final Activity activity = SmartApplication.getInstance().getActivity();

        if(activity != null) {
            this.signInClient = PlayGames.getGamesSignInClient(activity);
            // This only checks the existing sign-in state, and it does so asynchronously.
            // onAuthenticated updates authenticated and playerId later, so isSignedIn can still
            // return false right after initialize returns.
            this.signInClient.isAuthenticated().addOnCompleteListener(task -> onAuthenticated(activity, task));

            this.leaderboardsClient = PlayGames.getLeaderboardsClient(activity);
            this.achievementsClient = PlayGames.getAchievementsClient(activity);
            this.snapshotsClient = PlayGames.getSnapshotsClient(activity);
        }

        this.initialized = true;
    }

    /**
     * Holds the last result that onAuthenticated recorded; calling signIn does not change it.
     */
    public Boolean isSignedIn() {
        return this.authenticated;
    }

    /**
     * Reports the player's all-time public rank by loading a one-entry, player-centred page. The
     * Play Games ID comes from findLeaderboard, while every callback receives the game key that
     * was passed in.
     */
    public void loadRank(final String leaderboardId) {
        if(this.leaderboardsClient == null)
            return;

        final LeaderboardInfo leaderboard = findLeaderboard(leaderboardId);

        if(leaderboard == null) {
            if(CommonFunction.getInstance().getGamePlayCallback()) {
                CommonFunction.onGamePlayRankRetrieveFailed(
                    leaderboardId,
                    0,
                    "Leaderboard not found.");
            }
        } else {
            // forceReload is true until a rank or score load succeeds, and each successful
            // submission sets it again, so the first load after a submit skips cached data.
            this.leaderboardsClient
                .loadPlayerCenteredScores(
                    leaderboard.leaderboardId,
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC,
                    1,
                    this.forceReload)
                .addOnSuccessListener(
                    scores -> onRankLoaded(leaderboardId, scores))
                .addOnFailureListener(
                    exception -> onRankError(leaderboardId, exception));
        }
    }

    /**
     * Maps time 0/1/2 to daily, weekly and all-time, and collection 0/1 to public and friends. A
     * request is started only when top is true and limit is 1; any other combination returns
     * without a callback.
     */
    public void loadScores(
    final String leaderboardId,
    int collection,
    int time,
    Boolean top,
    int limit) {
        int timeSpan;
        int collectionType;

        final LeaderboardInfo leaderboard = findLeaderboard(leaderboardId);

        // findLeaderboard has already run, so an unknown key and an uninitialized service both
        // report failure with code 0 and the message "Null.".
        if( this.leaderboardsClient == null ||
            leaderboard == null) {
            if(CommonFunction.getInstance().getGamePlayCallback()) {
                CommonFunction.onGamePlayScoreRetrieveFailed(
                    leaderboardId,
                    collection,
                    time,
                    0,
                    "Null.");
            }
            return;
        }

        switch(time) {
            case 0: timeSpan = LeaderboardVariant.TIME_SPAN_DAILY; break;
            case 1: timeSpan = LeaderboardVariant.TIME_SPAN_WEEKLY; break;
            // The default label sits before case 2 and falls into its assignment, so for example
            // time 7 selects all-time.
            default:
            case 2: timeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME; break;
        }

        switch(collection) {
            // Likewise, any collection other than 1, such as 5, selects the public collection.
            default:
            case 0: collectionType = LeaderboardVariant.COLLECTION_PUBLIC; break;
            case 1: collectionType = LeaderboardVariant.COLLECTION_FRIENDS; break;
        }

        if(top) {
            if (limit == 1) {
                // For example, loadScores("k", 1, 0, true, 1) asks for the player's own daily
                // score among friends, and onScoresLoaded forwards that entry's raw score.
                this.leaderboardsClient
                    .loadPlayerCenteredScores(
                        leaderboard.leaderboardId,
                        timeSpan,
                        collectionType,
                        1,
                        this.forceReload)
                    .addOnSuccessListener(
                        scores -> onScoresLoaded(leaderboardId, collection, time, scores))
                    .addOnFailureListener(
                        exception -> onScoreError(leaderboardId, collection, time, exception));
            }
        }
    }

    /**
     * An empty index lists every snapshot and then opens each one. Any other value opens the
     * snapshot with that name, and the true flag creates it if it does not exist.
     */
    public void loadSnapshot(final String index) {
        if(this.snapshotsClient == null)
            return;
        if(index.isEmpty()) {
            snapshotsClient
                .load(true)
                .addOnSuccessListener(
                    snapshots -> onSnapshotsListed(index, snapshots))
                .addOnFailureListener(
                    exception -> onSnapshotListError(index, exception));
        } else {
            snapshotsClient
                .open(index, true)
                .addOnSuccessListener(
                    result -> onSnapshotOpened(index, result))
                .addOnFailureListener(
                    exception -> onSnapshotOpenError(index, exception));
        }
    }

    /**
     * snapshotName is both the snapshot name (created if missing) and the description written on
     * commit.
     */
    public void saveSnapshot(final String snapshotName, final byte[] buffer) {
        if(this.snapshotsClient == null)
            return;
        // The true flag creates a new snapshot for an unknown name; the write and commit happen in
        // onSnapshotWritten once the open succeeds.
        snapshotsClient
            .open(snapshotName, true)
            .addOnSuccessListener(
                result -> onSnapshotWritten(snapshotName, buffer, result))
            .addOnFailureListener(
                exception -> onSnapshotWriteError(snapshotName, exception));
    }

    /**
     * Fetches the achievements UI intent and launches it from the current activity; no failure
     * listener is attached, so a failed fetch produces no callback.
     */
    public void showAchievements() {
        if(this.achievementsClient == null)
            return;

        final Activity activity = SmartApplication.getInstance().getActivity();
        if(activity == null)
            return;

        this.achievementsClient
            .getAchievementsIntent()
            .addOnSuccessListener(
                intent -> startAchievementsActivity(activity, intent));
    }

    public void showLeaderboard(final String leaderboardId) {
        if(this.leaderboardsClient == null)
            return;

        final LeaderboardInfo leaderboard = findLeaderboard(leaderboardId);
        if(leaderboard == null)
            return;

        final Activity activity = SmartApplication.getInstance().getActivity();
        if(activity == null)
            return;

        // leaderboardsClient is only tested for null here; the request itself goes through a new
        // client obtained from the current activity.
        PlayGames
            .getLeaderboardsClient(activity)
            .getLeaderboardIntent(leaderboard.leaderboardId)
            .addOnSuccessListener(
                intent -> startLeaderboardActivity(activity, intent));
    }

    public void showAllLeaderboards() {
        if(this.leaderboardsClient == null)
            return;

        final Activity activity = SmartApplication.getInstance().getActivity();
        if(activity == null)
            return;

        this.leaderboardsClient
            .getAllLeaderboardsIntent()
            .addOnSuccessListener(
                intent -> startAllLeaderboardsActivity(activity, intent));
    }

    /**
     * Starts the interactive sign-in, but the returned task is not observed, so this call updates
     * neither authenticated nor playerId.
     */
    public void signIn() {
        if(this.signInClient == null)
            return;

        this.signInClient.signIn();
    }

    /**
     * The incremental flag is not read here. Any known achievement is unlocked or given steps
     * based only on percent.
     */
    public void updateAchievement(final String achievementId, double percent) {
        final AchievementInfo achievement = findAchievement(achievementId);

        if(this.achievementsClient == null ||
            achievement == null)
            return;

        // percent is floored to a whole step count. For example, 42.7 sets 42 steps, 100.0 or more
        // unlocks, and anything below 1 (such as 0.9, a negative value or NaN) sends nothing.
        // Values above the int range narrow to Integer.MAX_VALUE, which still unlocks.
        final int stepCount = (int)Math.floor(percent);

        if(stepCount >= 100) {
            this.achievementsClient
                .unlockImmediate(achievement.achievementId)
                .addOnSuccessListener(v -> onAchievementUnlocked(achievementId, v));
        } else if(stepCount > 0) {
            this.achievementsClient
                .setStepsImmediate(achievement.achievementId, stepCount)
                .addOnSuccessListener(b -> onAchievementStepsSubmitted(achievementId, stepCount, b));
        }
    }

    /**
     * Uses the immediate variant so the result can report new-best flags for each time span. No
     * failure listener is attached, so a rejected submission produces no callback.
     */
    public void submitScore(final String leaderboardId, long value) {
        if(this.leaderboardsClient == null)
            return;

        final LeaderboardInfo leaderboard = findLeaderboard(leaderboardId);
        if(leaderboard == null)
            return;

        final Activity activity = SmartApplication.getInstance().getActivity();
        if(activity == null)
            return;

        PlayGames
            .getLeaderboardsClient(activity)
            .submitScoreImmediate(leaderboard.leaderboardId, value)
            .addOnSuccessListener(
                result -> onScoreSubmitted(leaderboardId, value, result));
    }

    public void onResume() {
    }

    public void onPause() {

    }

    /**
     * Returns null for a key that was not in the options, which callers treat as "not found".
     */
    private LeaderboardInfo findLeaderboard(final String leaderboardId) {
        return this.leaderboards.get(leaderboardId);
    }

    private AchievementInfo findAchievement(final String achievementId) {
        return this.achievements.get(achievementId);
    }

    /**
     * Gson calls this once for each value in the "leaderboards" object. type and context are
     * unused; they are required only to match the JsonDeserializer signature. An entry that is not
     * a JSON object makes getAsJsonObject throw.
     */
    private static LeaderboardInfo parseLeaderboardInfo(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        LeaderboardInfo info = new LeaderboardInfo();

        info.leaderboardId = object.get("id").getAsString();

        return info;
    }

    /**
     * Both "id" and "incremental" must be present on each entry, or get returns null and the getAs
     * call throws, failing the whole initialize.
     */
    private static AchievementInfo parseAchievementInfo(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        AchievementInfo info = new AchievementInfo();

        info.achievementId = object.get("id").getAsString();
        info.incremental = object.get("incremental").getAsBoolean();

        return info;
    }

    /**
     * authenticated becomes true only when the task succeeded and its result reports an
     * authenticated user. The player ID is fetched afterwards, so playerId keeps its earlier value
     * until onPlayerLoaded runs. Both failure paths set authenticated to false and clear playerId.
     */
    private void onAuthenticated(Activity activity, Task<AuthenticationResult> task) {
        boolean end = false;

        if (task.isSuccessful()) {
            if(task.getResult().isAuthenticated()) {
                this.authenticated = true;
                PlayGames.getPlayersClient(activity)
                    .getCurrentPlayer()
                    .addOnCompleteListener(playerTask ->
                        onPlayerLoaded(playerTask)
                    );
            } else {
                end = true;
            }

        } else {
            end = true;
        }

        if(end) {
            this.authenticated = false;
            this.playerId = "";
        }
    }

    /**
     * A failed lookup leaves playerId unchanged, so on a first sign-in it stays "" while
     * authenticated is already true.
     */
    private void onPlayerLoaded(Task<Player> task) {
        if (task.isSuccessful())
            this.playerId = task.getResult().getPlayerId();
    }

    /**
     * The request asked for a one-entry, player-centred page, so entry 0 is the player's own
     * score. A null or empty result reports failure with code 0. Only a successful read clears
     * forceReload, so later loads may use cached data until the next submission.
     */
    private void onRankLoaded(final String leaderboardId, AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
        LeaderboardsClient.LeaderboardScores leaderboardScores = scores.get();

        if(leaderboardScores == null ||
            leaderboardScores.getScores().getCount() < 1) {
            if(CommonFunction.getInstance().getGamePlayCallback()) {
                CommonFunction.onGamePlayRankRetrieveFailed(
                    leaderboardId,
                    0,
                    "No scores.");
            }
        } else {
            this.forceReload = false;

            LeaderboardScore score = leaderboardScores.getScores().get(0);

            if (CommonFunction.getInstance().getGamePlayCallback()) {
                CommonFunction.onGamePlayRankRetrieved(
                    leaderboardId,
                    score.getRank());
            }
        }

        // Release comes only after getRank has been read, because entries taken from the buffer
        // must not be used once it is released.
        if(leaderboardScores != null)
            leaderboardScores.release();
    }

    /**
     * exception.getMessage() can be null and is passed on unchanged.
     */
    private static void onRankError(final String leaderboardId, Exception exception) {
        if(CommonFunction.getInstance().getGamePlayCallback()) {
            CommonFunction.onGamePlayRankRetrieveFailed(
                leaderboardId,
                0,
                exception.getMessage());
        }
    }

    /**
     * collection and time are passed back exactly as the caller gave them, as the game's own 0/1/2
     * codes rather than SDK constants, so the game can match the reply to its request.
     */
    private void onScoresLoaded(final String leaderboardId, int collection, int time, AnnotatedData<LeaderboardsClient.LeaderboardScores> scores) {
        LeaderboardsClient.LeaderboardScores leaderboardScores = scores.get();

        // An empty result is reported through the score-failure callback with code 0.
        if(leaderboardScores == null ||
            leaderboardScores.getScores().getCount() < 1) {
            if(CommonFunction.getInstance().getGamePlayCallback()) {
                CommonFunction.onGamePlayScoreRetrieveFailed(
                    leaderboardId,
                    collection,
                    time,
                    0,
                    "No scores.");
            }
        } else {
            this.forceReload = false;

            LeaderboardScore score = leaderboardScores.getScores().get(0);

            if (CommonFunction.getInstance().getGamePlayCallback()) {
                CommonFunction.onGamePlayScoreRetrieved(
                    leaderboardId,
                    collection,
                    time,
                    score.getRawScore());
            }
        }

        if(leaderboardScores != null)
            leaderboardScores.release();
    }

    /**
     * Failures from the SDK also use code 0, so the game can tell them apart from "No scores."
     * only by the message.
     */
    private static void onScoreError(final String leaderboardId, int collection, int time, Exception exception) {
        if(CommonFunction.getInstance().getGamePlayCallback()) {
            CommonFunction.onGamePlayScoreRetrieveFailed(
                leaderboardId,
                collection,
                time,
                0,
                exception.getMessage());
        }
    }

    /**
     * Each listed snapshot is opened separately, so one listing can lead to many
     * onGamePlayDataLoaded calls, and an empty listing leads to no callback at all. Each name is
     * passed to open before the buffer is released, so the pending opens never touch the buffer.
     */
    private void onSnapshotsListed(final String index, AnnotatedData<SnapshotMetadataBuffer> snapshots) {
        SnapshotMetadataBuffer buffer = snapshots.get();

        if(buffer != null) {
            Iterator<SnapshotMetadata> it = buffer.iterator();
            while(it.hasNext()) {
                SnapshotMetadata metadata = it.next();
                this.snapshotsClient.open(metadata.getUniqueName(), true)
                    .addOnSuccessListener(
                        result -> onSnapshotLoaded(index, result)
                    )
                    .addOnFailureListener(
                        exception -> onSnapshotLoadError(index, exception)
                    );
            }
            buffer.release();
        }
    }

    /**
     * index is always "" on this path, because only an empty index starts a listing.
     */
    private static void onSnapshotListError(final String index, Exception exception) {
        if(CommonFunction.getInstance().getGamePlayCallback()) {
            CommonFunction.onGamePlayDataLoadFailed(
                index,
                0,
                exception.getMessage());
        }
    }

    /**
     * On a conflict, the snapshot returned by the conflict's getSnapshot is read and the conflict
     * is left unresolved. Success is reported under the snapshot's unique name, while failures are
     * reported under the requested index.
     */
    private void onSnapshotOpened(final String index, SnapshotsClient.DataOrConflict<Snapshot> result) {
        Snapshot snapshot = null;

        if(result.isConflict()) {
            SnapshotsClient.SnapshotConflict conflict = result.getConflict();
            if(conflict != null)
                snapshot = conflict.getSnapshot();
        } else {
            snapshot = result.getData();
        }

        // A conflict with no conflict object also lands here.
        if(snapshot == null) {
            if(CommonFunction.getInstance().getGamePlayCallback()) {
                CommonFunction.onGamePlayDataLoadFailed(
                    index,
                    0,
                    "Snapshot is null.");
            }
        } else {
            // When the callback flag is off, nothing is read, but the snapshot is still closed
            // below.
            try {
                if(CommonFunction.getInstance().getGamePlayCallback()) {
                    final String uniqueName = snapshot.getMetadata().getUniqueName();
                    final String deviceName = (snapshot.getMetadata().getDeviceName() != null)
                        ? snapshot.getMetadata().getDeviceName()
                        : "";
                    final long lastModifiedTimestamp = snapshot.getMetadata().getLastModifiedTimestamp();
                    // readFully can throw IOException, which is reported as a load failure under
                    // the requested index.
                    byte[] contents = snapshot.getSnapshotContents().readFully();

                    CommonFunction.onGamePlayDataLoaded(
                        uniqueName,
                        deviceName,
                        lastModifiedTimestamp,
                        contents,
                        contents.length);
                }
            } catch (IOException e) {
                if(CommonFunction.getInstance().getGamePlayCallback()) {
                    CommonFunction.onGamePlayDataLoadFailed(
                        index,
                        0,
                        e.getMessage());
                }
            }
            // Closing without committing runs after both success and IOException, so the opened
            // snapshot is released without being changed. It is skipped only when snapshot is
            // null.
            this.snapshotsClient.discardAndClose(snapshot);
        }
    }

    private static void onSnapshotOpenError(final String index, Exception exception) {
        if(CommonFunction.getInstance().getGamePlayCallback()) {
            CommonFunction.onGamePlayDataLoadFailed(
                index,
                0,
                exception.getMessage());
        }
    }

    /**
     * Handles each open started by onSnapshotsListed. Success is reported under the snapshot's
     * unique name, so the game tells the loaded saves apart by that name, not by index.
     */
    private void onSnapshotLoaded(final String index, SnapshotsClient.DataOrConflict<Snapshot> result) {
        Snapshot snapshot = null;

        if(result.isConflict()) {
            SnapshotsClient.SnapshotConflict conflict = result.getConflict();
            if(conflict != null)
                snapshot = conflict.getSnapshot();
        } else {
            snapshot = result.getData();
        }

        if(snapshot == null) {
            if(CommonFunction.getInstance().getGamePlayCallback()) {
                CommonFunction.onGamePlayDataLoadFailed(
                    index,
                    0,
                    "Snapshot is null.");
            }
        } else {
            try {
                if(CommonFunction.getInstance().getGamePlayCallback()) {
                    final String uniqueName = snapshot.getMetadata().getUniqueName();
                    final String deviceName = (snapshot.getMetadata().getDeviceName() != null)
                        ? snapshot.getMetadata().getDeviceName()
                        : "";
                    final long lastModifiedTimestamp = snapshot.getMetadata().getLastModifiedTimestamp();
                    // Same handling as onSnapshotOpened. Here index is "", since this path starts
                    // from a listing.
                    byte[] contents = snapshot.getSnapshotContents().readFully();

                    CommonFunction.onGamePlayDataLoaded(
                        uniqueName,
                        deviceName,
                        lastModifiedTimestamp,
                        contents,
                        contents.length);
                }
            } catch (IOException e) {
                if(CommonFunction.getInstance().getGamePlayCallback()) {
                    CommonFunction.onGamePlayDataLoadFailed(
                        index,
                        0,
                        e.getMessage());
                }
            }
            this.snapshotsClient.discardAndClose(snapshot);
        }
    }

    /**
     * As with listing errors, index is "" here, so a failed open of one listed snapshot cannot be
     * traced to its name.
     */
    private static void onSnapshotLoadError(final String index, Exception exception) {
        if(CommonFunction.getInstance().getGamePlayCallback()) {
            CommonFunction.onGamePlayDataLoadFailed(
                index,
                0,
                exception.getMessage());
        }
    }

    /**
     * writeBytes replaces the snapshot's contents with the whole buffer. On a conflict, the
     * conflict's snapshot is the one overwritten and committed. The saved callback fires only
     * after commitAndClose succeeds.
     */
    private void onSnapshotWritten(final String snapshotName, final byte[] buffer, SnapshotsClient.DataOrConflict<Snapshot> result) {
        Snapshot snapshot = null;

        if(result.isConflict()) {
            SnapshotsClient.SnapshotConflict conflict = result.getConflict();
            if(conflict != null)
                snapshot = conflict.getSnapshot();
        } else {
            snapshot = result.getData();
        }

        if(snapshot == null) {
            if(CommonFunction.getInstance().getGamePlayCallback()) {
                CommonFunction.onGamePlayDataSaveFailed(
                    snapshotName,
                    0,
                    "Snapshot is null.");
            }
        } else {
            snapshot.getSnapshotContents().writeBytes(buffer);
            final SnapshotMetadataChange changes = new SnapshotMetadataChange.Builder()
                .setDescription(snapshotName)
                .build();

            this.snapshotsClient
                .commitAndClose(snapshot, changes)
                .addOnSuccessListener(
                    metadata -> onSnapshotSaved(snapshotName, metadata)
                )
                .addOnFailureListener(
                    exception -> onSnapshotSaveError(snapshotName, exception));
        }
    }

    /**
     * Open failures and commit failures both use code 0 under the same name, so the game sees a
     * single kind of save failure.
     */
    private static void onSnapshotWriteError(final String snapshotName, Exception exception) {
        if(CommonFunction.getInstance().getGamePlayCallback())
            CommonFunction.onGamePlayDataSaveFailed(
                snapshotName,
                0,
                exception.getMessage());
    }

    /**
     * Reports the name passed to saveSnapshot; the returned metadata is not read.
     */
    private static void onSnapshotSaved(final String snapshotName, SnapshotMetadata metadata) {
        if(CommonFunction.getInstance().getGamePlayCallback())
            CommonFunction.onGamePlayDataSaved(snapshotName);
    }

    private static void onSnapshotSaveError(final String snapshotName, Exception exception) {
        if(CommonFunction.getInstance().getGamePlayCallback())
            CommonFunction.onGamePlayDataSaveFailed(
                snapshotName,
                0,
                exception.getMessage());
    }

    /**
     * forceReload is set before reporting, so the next loadRank or loadScores bypasses cached data
     * and sees the new score.
     */
    private void onScoreSubmitted(final String leaderboardId, long value, ScoreSubmissionData result) {
        this.forceReload = true;

        if(CommonFunction.getInstance().getGamePlayCallback()) {
            final boolean highScoreDailyResult = result.getScoreResult(LeaderboardVariant.TIME_SPAN_DAILY).newBest;
            final boolean highScoreWeeklyResult = result.getScoreResult(LeaderboardVariant.TIME_SPAN_WEEKLY).newBest;
            final boolean highScoreAllTimeResult = result.getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).newBest;

            // The flags are passed in the order all-time, weekly, daily, the reverse of the order
            // they were read. For example, a score that beats only today's best reports (false,
            // false, true).
            CommonFunction.onGamePlayScoreSubmitted(
                leaderboardId,
                value,
                highScoreAllTimeResult,
                highScoreWeeklyResult,
                highScoreDailyResult);
        }
    }

    /**
     * data is the game key and steps is the floored count from updateAchievement; the Boolean
     * result of setStepsImmediate is ignored.
     */
    private static void onAchievementStepsSubmitted(final String data, int steps, Boolean result) {
        if(CommonFunction.getInstance().getGamePlayCallback())
            CommonFunction.onGamePlayProgressSubmitted(
                data,
                steps);
    }

    private static void onAchievementUnlocked(final String data, Void result) {
        if(CommonFunction.getInstance().getGamePlayCallback())
            CommonFunction.onGamePlayProgressCompleted(data);
    }

    private static void startAchievementsActivity(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 9003);
    }

    private static void startLeaderboardActivity(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 9004);
    }

    /**
     * The single-leaderboard screen and the all-leaderboards screen share request code 9004;
     * achievements use 9003.
     */
    private static void startAllLeaderboardsActivity(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 9004);
    }

    /**
     * Filled by hand in parseLeaderboardInfo, because the registered adapter replaces Gson's
     * reflection for this class.
     */
    private static class LeaderboardInfo {
        @SerializedName("id")
        public String leaderboardId;
    }

    /**
     * Filled by parseAchievementInfo, which requires the options to include both members for every
     * achievement.
     */
    private static class AchievementInfo {
        @SerializedName("id")
        public String achievementId;
        @SerializedName("incremental")
        public Boolean incremental;
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static PlayGamesService instance = null;

    /**
     * Set only at the end of a successful initialize, and it stops any further initialize calls
     * from doing anything.
     */
    private boolean initialized = false;
    private boolean debugMode = false;
    private boolean autoConnect = false;
    private boolean notification = false;
    /**
     * Written only by onAuthenticated; signIn does not change it.
     */
    private boolean authenticated = false;
    /**
     * initialize replaces them with the parsed "leaderboards" and "achievements" objects.
     */
    private Map<String, LeaderboardInfo> leaderboards = new HashMap<>();
    private Map<String, AchievementInfo> achievements = new HashMap<>();
    private GamesSignInClient signInClient = null;
    private LeaderboardsClient leaderboardsClient = null;
    private AchievementsClient achievementsClient = null;
    private SnapshotsClient snapshotsClient = null;
    /**
     * "" until onPlayerLoaded succeeds, and reset to "" whenever onAuthenticated finds no
     * signed-in user.
     */
    private String playerId = "";
    /**
     * Starts true so the first rank or score load fetches fresh data. A successful load clears it,
     * and onScoreSubmitted sets it again.
     */
    private boolean forceReload = true;
}
