/*
 * Turns each HTTP response into a bean chosen by the numeric request type, caches some results in
 * the local database, and reports back to the caller's ResultCallback. parserEntity switches on
 * the type, decodes the body through parserInfo with Gson, may delete and re-save rows through
 * DbManager or write preferences, and then hands the result to one of three senders. Each sender
 * does its work through mPlatform.execute: sendResultCallback treats code -200 as a lost session
 * and logs out, sendPlainResultCallback forwards without checking any code, and sendExitApp only
 * logs out. A null listener makes every sender return at once, but the database writes in
 * parserEntity have already happened by then.
 */
package com.garrator.yoli.network;

import android.text.TextUtils;

import com.common.network.http.callback.ResultCallback;
import com.common.network.util.LogUtil;
import com.common.network.request.RequestParser;
import com.google.gson.Gson;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.bean.Account;
import com.garrator.yoli.bean.AlarmGetParserDataBean;
import com.garrator.yoli.bean.ExplanationBean;
import com.garrator.yoli.bean.KnowledgesBeanOfAnalysis;
import com.garrator.yoli.bean.MapnotesBeanOfAnalysis;
import com.garrator.yoli.bean.MusicCategory;
import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.bean.ReportBean;
import com.garrator.yoli.bean.ReportScore;
import com.garrator.yoli.bean.ReportScoreDb;
import com.garrator.yoli.bean.ReportTranslate;
import com.garrator.yoli.bean.ReportWordDataBean;
import com.garrator.yoli.bean.SystemNotificationParser;
import com.garrator.yoli.event.FlagHolder;
import com.garrator.yoli.parser.AlarmGetParser;
import com.garrator.yoli.parser.AvatarUploadSuccessParser;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.parser.BedOutWarningParser;
import com.garrator.yoli.parser.BindDeviceParser;
import com.garrator.yoli.parser.CommandGetParser;
import com.garrator.yoli.parser.DeviceInfoParser;
import com.garrator.yoli.parser.DownloadParser;
import com.garrator.yoli.parser.ExplanationParser;
import com.garrator.yoli.parser.LastReportParser;
import com.garrator.yoli.parser.LinkAddParser;
import com.garrator.yoli.parser.LoginParser;
import com.garrator.yoli.parser.MonitoringRangeGetParser;
import com.garrator.yoli.parser.MusicGetParser;
import com.garrator.yoli.parser.MusicSettingGetParser;
import com.garrator.yoli.parser.NoticeaddParser;
import com.garrator.yoli.parser.NoticegetParser;
import com.garrator.yoli.parser.PushGetParser;
import com.garrator.yoli.parser.PushParser;
import com.garrator.yoli.parser.ReplyParser;
import com.garrator.yoli.parser.ReportScoresParser;
import com.garrator.yoli.parser.ReportWordParser;
import com.garrator.yoli.parser.SleepReportParser;
import com.garrator.yoli.parser.StatisticsNoteParser;
import com.garrator.yoli.parser.StatisticsParser;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.DbManager;
import com.garrator.yoli.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Response;

/**
 * 接口请求结果json解析器
 */

public class MRequestParser extends RequestParser {
    /**
     * Log tag, used when region users are updated.
     */
    private final String TAG="MRequestParser";


    /**
     * ResponseBody.string() reads the whole body and closes it, so the body can be read only once;
     * the null return covers IO errors, malformed JSON and a missing body alike.
     */
    private static Object parserInfo(Response response, Class<?> clazz) {
        try {
            String responseStr = response.body().string();
            return new Gson().fromJson(responseStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logs out through mPlatform without calling the listener at all; unlike sendResultCallback it
     * posts no FlagHolder event, and a null listener skips the logout too.
     */
    private void sendExitApp(final ResultCallback responseListener) {
        if (responseListener == null) return;
        mPlatform.execute(new Runnable() {
            @Override
            public void run() {
                YoliApplication.getInstance().logout();
            }
        });
    }

    /**
     * Sender for results whose class extends BaseParser, since the object is cast to BaseParser to
     * read its code; a null object, meaning parsing failed, becomes onError with two null
     * arguments and the request type.
     */
    private void sendResultCallback(final Object object, final ResultCallback responseListener, final int type) {

        if (responseListener == null) return;
        mPlatform.execute(new Runnable() {
            @Override
            public void run() {
                if (object != null) {
                    // -200: the session is no longer valid
                    if (((BaseParser) object).getCode() == -200) {
                        // On -200 the listener gets no callback: logout runs first, then a
                        // FlagHolder is posted through CommonUtils.
                        YoliApplication.getInstance().logout();
                        CommonUtils.getInstance().post(new FlagHolder());
                    } else {
                        responseListener.onResponse(object, type);
                    }
                } else {
                    responseListener.onError(null, null, type);
                }

            }
        });
    }

    /**
     * Same null-to-onError rule as sendResultCallback but with no cast and no code check, so it
     * can carry plain beans such as ReportBean or ReportScoreDb; callers that need the -200 logout
     * test for it themselves before calling this.
     */
    private void sendPlainResultCallback(final Object object, final ResultCallback responseListener, final int type) {

        if (responseListener == null) return;
        mPlatform.execute(new Runnable() {
            @Override
            public void run() {
                if (object != null) {
                    responseListener.onResponse(object, type);
                } else {
                    responseListener.onError(null, null, type);
                }

            }
        });
    }


    /**
     * The type picks the bean class and any caching, and the tag carries per-request context that
     * types 41, 48, 49, 50 and 56 cast and rely on.
     */
    @Override
    protected void parserEntity(final Response response, final int type, final ResultCallback responseListener, Object tag) {
        switch (type) {
            case 1:
            case 4:
            case 8:
            case 16:
            case 20:
            case 21:
            case 24:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 40:
            case 69:
            case 71:
            case 72:
            case 73:
            case 80:
            case 81:
            case 82:
            case 84:
                // These types need only the shared code fields, so the body is decoded as a plain
                // BaseParser.
                sendResultCallback((BaseParser) parserInfo(response, BaseParser.class), responseListener, type);
                break;
            case 2:
            case 3:
            case 5:
                LoginParser parserLogin = (LoginParser) parserInfo(response, LoginParser.class);
                // Only a result with account data is cached; the parser is passed on either way,
                // so a failed parse still reaches onError and a -200 code still logs out.
                if (parserLogin != null && parserLogin.getData() != null) {
                    Account account = parserLogin.getData();
                    // Copies userId into uId before the save, so the stored row carries the id in
                    // that field as well.
                    account.setuId(account.getUserId());
                    // A null or empty device id leaves the stored sp_device_id as it was.
                    if (!TextUtils.isEmpty(account.getDeviceId()))
                        PrefsUtils.putString("sp_device_id", account.getDeviceId());

                    DbManager.getDatabase().save(account);
                }
                sendResultCallback(parserLogin, responseListener, type);
                break;
            case 6:
            case 19:
                LinkAddParser linkAddParser = (LinkAddParser) parserInfo(response, LinkAddParser.class);
                if (linkAddParser != null && linkAddParser.getData() != null) {

                    // Runs whenever data is present, even when the associate list is empty.
                    // updateRegionUser is then called once per returned entry.
                    DbManager.getDatabase().delete(RegionUser.class);

                    // The whole list is saved in one call before the per-entry loop runs.
                    if(!CommonUtils.isListEmpty(linkAddParser.getData().getAssociate())){
                        DbManager.getDatabase().save(linkAddParser.getData().getAssociate());
                        for(RegionUser region : linkAddParser.getData().getAssociate()){
                            LogUtil.log(TAG, "update_region");
                            YoliApplication.getInstance().updateRegionUser(region);
                        }
                    }

                }
                // The listener gets the parser whether or not the region cache was touched.
                sendResultCallback(linkAddParser, responseListener, type);
                break;
            case 7:
                MusicGetParser musicGetParser = (MusicGetParser) parserInfo(response, MusicGetParser.class);
                // Cached categories are replaced only when the server returns at least one; an
                // empty list keeps the old rows and is still passed to the listener.
                if (musicGetParser != null && musicGetParser.getData() != null && musicGetParser.getData().size() > 0) {
                    DbManager.getDatabase().delete(MusicCategory.class);
                    DbManager.getDatabase().save(musicGetParser.getData());
                }
                sendResultCallback(musicGetParser, responseListener, type);
                break;
            case 9:
                AlarmGetParser alarmGetParser = (AlarmGetParser) parserInfo(response, AlarmGetParser.class);
                // Same rule keyed on the alarm list: every stored AlarmGetParserDataBean row is
                // replaced by the whole data bean only if that list has entries.
                if (alarmGetParser != null && alarmGetParser.getData() != null && alarmGetParser.getData().getAlarmList().size() > 0) {
                    DbManager.getDatabase().delete(AlarmGetParserDataBean.class);
                    DbManager.getDatabase().save(alarmGetParser.getData());
                }
                sendResultCallback(alarmGetParser, responseListener, type);
                break;
            case 17:
                AvatarUploadSuccessParser parserAvatarUpload = (AvatarUploadSuccessParser) parserInfo(response, AvatarUploadSuccessParser.class);
                // When parsing fails, types 25 and 55 send no callback at all, so the listener
                // hears neither onResponse nor onError.
                sendResultCallback(parserAvatarUpload, responseListener, type);
                break;
            case 18:
                sendResultCallback((CommandGetParser) parserInfo(response, CommandGetParser.class), responseListener, type);
                break;
            case 25:
                BedOutWarningParser parser = (BedOutWarningParser) parserInfo(response, BedOutWarningParser.class);
                if (parser != null) sendResultCallback(parser, responseListener, type);
                break;
            case 32:
                sendResultCallback((NoticeaddParser) parserInfo(response, NoticeaddParser.class), responseListener, type);
                break;
            case 37:
                NoticegetParser noticegetParser =  (NoticegetParser) parserInfo(response, NoticegetParser.class);
                sendResultCallback(noticegetParser,responseListener,type);
                break;
            case 39:
                sendResultCallback((BindDeviceParser) parserInfo(response, BindDeviceParser.class), responseListener, type);
                break;
            case 41:
            case 48:
                // For these types the caller must pass a ReportTranslate as the tag; its day and
                // uId pick which stored report is replaced below.
                ReportTranslate reportTranslate = (ReportTranslate) tag;
                SleepReportParser sleepReportParser = (SleepReportParser) parserInfo(response, SleepReportParser.class);
                // Checked here because sendPlainResultCallback does not look at the code.
                if(sleepReportParser!=null && sleepReportParser.getCode()==-200){
                    // Logs out and leaves the switch with no listener callback.
                    sendExitApp(responseListener);
                    break;
                }
                if (sleepReportParser != null && sleepReportParser.getData() != null) {
                    ReportBean reportBean = sleepReportParser.getData();
                    // Each array in the report is also stored as its Arrays.toString text, so an
                    // array holding 3 and 5 becomes "[3, 5]"; a null array leaves the matching
                    // text field unset.
                    if (reportBean.getDistribApn() != null) reportBean.setDistribApnArray("" + Arrays.toString(reportBean.getDistribApn()));
                    if (reportBean.getDistribAHT() != null) reportBean.setDistribAHTArray("" + Arrays.toString(reportBean.getDistribAHT()));
                    if (reportBean.getDistribTO() != null) reportBean.setDistribTOArray("" + Arrays.toString(reportBean.getDistribTO()));
                    if (reportBean.getSlepPhas() != null) reportBean.setSlepPhasArray("" + Arrays.toString(reportBean.getSlepPhas()));

                    if (reportBean.getCurvHRMin() != null) reportBean.setCurvHRMinArray("" + Arrays.toString(reportBean.getCurvHRMin()));
                    if (reportBean.getCurvRRMin() != null) reportBean.setCurvRRMinArray("" + Arrays.toString(reportBean.getCurvRRMin()));
                    if (reportBean.getNormMDens() != null) reportBean.setNormMDensArray("" + Arrays.toString(reportBean.getNormMDens()));

                    // Deleting rows for the same day and user before saving keeps one cached
                    // report per day and user; the listener then gets the ReportBean itself, not
                    // the parser.
                    DbManager.getDatabase().delete(WhereBuilder.create(ReportBean.class, "day = ? and uid =?", new String[]{reportTranslate.getDay(), reportTranslate.getuId()}));
                    DbManager.getDatabase().save(reportBean);
                    sendPlainResultCallback(reportBean, responseListener, type);
                } else {
                    // Without data, type 41 hands over the parser, which reaches onResponse if
                    // parsing worked and onError if it did not; type 48 always gets onError.
                    if(type==41)
                        sendPlainResultCallback(sleepReportParser, responseListener, type);
                    else  sendPlainResultCallback(null, responseListener, type);
                }
                break;
            case 49:
            case 50:
                // For these types the tag must be the user id String, stored as uId below.
                ReportScoresParser reportScoresParser = (ReportScoresParser) parserInfo(response, ReportScoresParser.class);
                if(reportScoresParser!=null && reportScoresParser.getCode()==-200){
                    sendExitApp(responseListener);
                    break;
                }
                if (reportScoresParser != null && reportScoresParser.getData() != null && reportScoresParser.getData().getScoreList().size() > 0) {
                    ArrayList<ReportScore> reportScoreArrayList = new ArrayList<>();
                    // Entries with rId -1 are left out of the cached list.
                    for (int i = 0; i < reportScoresParser.getData().getScoreList().size(); i++) {
                        ReportScore reportScore = reportScoresParser.getData().getScoreList().get(i);
                        if (reportScore.getrId() != -1) reportScoreArrayList.add(reportScore);
                    }
                    if (reportScoreArrayList.size() > 0) {
                        // The search key comes from index 0 of the unfiltered list, which may be
                        // an entry that was just dropped for rId -1.
                        ReportScore reportScore = reportScoresParser.getData().getScoreList().get(0);

                        ReportScoreDb reportScoreDb = new ReportScoreDb();
                        try {
                            // Keeps the first six characters of the day, so an eight-character day
                            // string is keyed by its first six; a null or shorter day is caught
                            // and forSearch stays at whatever ReportScoreDb starts with.
                            reportScoreDb.setForSearch(reportScore.getDay().substring(0, 6));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        reportScoreDb.setuId((String) tag);
                        reportScoreDb.setData(reportScoreArrayList);
                        // Old rows with the same key and user are removed first, so each key and
                        // user pair has one stored ReportScoreDb.
                        DbManager.getDatabase().delete(WhereBuilder.create(ReportScoreDb.class, "forSearch = ? and uId = ?", new String[]{reportScoreDb.getForSearch(), reportScoreDb.getuId()}));
                        DbManager.getDatabase().save(reportScoreDb);
                        sendPlainResultCallback(reportScoreDb, responseListener, type);
                    } else {
                        // Every entry had rId -1, so nothing is stored and the listener gets
                        // onError.
                        sendPlainResultCallback(null, responseListener, type);
                    }
                } else {
                    sendPlainResultCallback(null, responseListener, type);
                }
                break;
            case 51:
                StatisticsParser statisticsParser = (StatisticsParser) parserInfo(response, StatisticsParser.class);
                if(statisticsParser!=null && statisticsParser.getCode()==-200){
                    sendExitApp(responseListener);
                    break;
                }
                if (statisticsParser != null && statisticsParser.getData() != null) {
                    // Only the data bean is passed on, and nothing is written to the database for
                    // this type.
                    sendPlainResultCallback(statisticsParser.getData(), responseListener, type);
                } else {
                    sendPlainResultCallback(null, responseListener, type);
                }
                break;
            case 52:
                PushParser pushParser = (PushParser) parserInfo(response, PushParser.class);
                sendResultCallback(pushParser, responseListener, type);
                break;
            case 55:
                MonitoringRangeGetParser monitoringRangeGetParser = (MonitoringRangeGetParser) parserInfo(response, MonitoringRangeGetParser.class);
                if (monitoringRangeGetParser != null)
                    sendResultCallback(monitoringRangeGetParser, responseListener, type);
                break;
            case 56:
                ReportWordParser reportWordParser = (ReportWordParser) parserInfo(response, ReportWordParser.class);
                // For this type the tag must be the report id String; it is stamped onto the data
                // so the delete by reportID replaces only that report's cached words.
                if (reportWordParser != null && reportWordParser.data != null) {
                    reportWordParser.data.reportID=(String) tag;
                    DbManager.getDatabase().delete(WhereBuilder.create(ReportWordDataBean.class, "reportID = ?", new String[]{reportWordParser.data.reportID}));
                    DbManager.getDatabase().save(reportWordParser.data);
                }
                sendResultCallback(reportWordParser, responseListener, type);
                break;
            case 57:
                ExplanationParser explanationParser = (ExplanationParser) parserInfo(response, ExplanationParser.class);
                if (explanationParser != null && explanationParser.getData() != null) {

                    // All cached explanations are cleared whenever data is present, but new ones
                    // are saved only if the glossary list has entries, so an empty list leaves the
                    // table empty.
                    DbManager.getDatabase().delete(ExplanationBean.class);

                    if(!CommonUtils.isListEmpty(explanationParser.getData().getGlossaryList())){
                        DbManager.getDatabase().save(explanationParser.getData());
                    }
                    sendResultCallback(explanationParser, responseListener, type);
                }else {
                    // A failed parse or missing data goes straight to onError through the plain
                    // sender, skipping the -200 check.
                    sendPlainResultCallback(null, responseListener, type);
                }
                break;
            case 64:
                sendResultCallback((ReplyParser) parserInfo(response, ReplyParser.class), responseListener, type);
                break;
            case 65:
                StatisticsNoteParser statisticsNoteParser = (StatisticsNoteParser) parserInfo(response, StatisticsNoteParser.class);
                if (statisticsNoteParser != null && statisticsNoteParser.data != null) {
                    // Both analysis tables are cleared and refilled together from the same
                    // response, so they always come from one reply.
                    DbManager.getDatabase().delete(KnowledgesBeanOfAnalysis.class);
                    DbManager.getDatabase().delete(MapnotesBeanOfAnalysis.class);
                    DbManager.getDatabase().save(statisticsNoteParser.data.getKnowledges());
                    DbManager.getDatabase().save(statisticsNoteParser.data.getMapnotes());
                }
                sendResultCallback(statisticsNoteParser, responseListener, type);
                break;
            case 66:
                PushGetParser pushGetParser =  (PushGetParser) parserInfo(response, PushGetParser.class);
                sendResultCallback(pushGetParser,responseListener,type);
                break;
            case 67:
            case 68:
                DownloadParser downloadParser =  (DownloadParser) parserInfo(response, DownloadParser.class);
                sendResultCallback(downloadParser,responseListener,type);
                break;
            case 70:
                sendResultCallback((SystemNotificationParser) parserInfo(response, SystemNotificationParser.class), responseListener, type);
                break;
            case 83:
                sendResultCallback((MusicSettingGetParser) parserInfo(response, MusicSettingGetParser.class), responseListener, type);
                break;
            case 85:
                LastReportParser lastReportParser=(LastReportParser)parserInfo(response,LastReportParser.class);
                // Like type 51, only the data bean is forwarded, and code -200 is not checked.
                if(lastReportParser!=null &&lastReportParser.getData()!=null ){
                    sendPlainResultCallback(lastReportParser.getData(),responseListener,type);
                }else {
                    sendPlainResultCallback(null, responseListener, type);
                }
                break;
            case 86:
                DeviceInfoParser deviceInfoParser =  (DeviceInfoParser) parserInfo(response, DeviceInfoParser.class);
                sendResultCallback(deviceInfoParser,responseListener,type);
                break;
            // No sender runs here, so the listener for such a type is never called.
            default:
                // other request types are not parsed
                break;
        }
    }
}
