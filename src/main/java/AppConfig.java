/*
 * Reads the application descriptor properties through the MIDlet held in GameContext2.saveData and
 * keeps version numbers, a site name, service URLs and a cut-in flag, which the getters then
 * return. loadProperties must run before any getter or buildStatsUrl; until then the strings are
 * null and the versions zero. It also sets GameContext2.isTestMode as a side effect, so other code
 * that reads that shared flag depends on this call. buildStatsUrl joins the fixed certification
 * address with the current date and the app version into a query string.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.midlet.MIDlet;

public class AppConfig
{
    int appVersion;
    int resVersion;

    String siteName;

    String mntUrl;
    String mntTrialUrl;
    String rankingUrl;
    String newsUrl;
    String certificationUrl;
    String resourceUrl;
    String ulUrl;
    String appliNewsUrl;
    String versionUpUrl;

    boolean paramFlag;
    boolean cutinEnabled;

    public AppConfig()
    {
    }

    public void loadProperties()
    {
        // The cast requires the shared saveData object to be the running MIDlet, because
        // getAppProperty reads that MIDlet's descriptor attributes.
        MIDlet midlet = (MIDlet) GameContext2.saveData;

        // Read version numbers
        appVersion = Integer.parseInt(midlet.getAppProperty("AGES-APP-Version"));
        // getAppProperty returns null for an absent key, and Integer.parseInt then throws
        // NumberFormatException, so each numeric property read here and below must be present and
        // numeric.
        resVersion = Integer.parseInt(midlet.getAppProperty("AGES-RES-Version"));
        // The save data version is parsed but not kept
        Integer.parseInt(midlet.getAppProperty("AGES-SAVEDATA-Version"));

        // Read site info
        siteName = midlet.getAppProperty("AGES-SITE-NAME");

        // Build URLs (base URL + path)
        String baseUrl = midlet.getAppProperty("AGES-URL-SITE");

        // Each URL is the site base followed by a relative path; if either property is absent,
        // string concatenation inserts the text "null" instead of failing.
        mntUrl = baseUrl + midlet.getAppProperty("AGES-MNT-URL");
        mntTrialUrl = baseUrl + midlet.getAppProperty("AGES-MNT-URL_TRIAL");
        rankingUrl = baseUrl + midlet.getAppProperty("AGES-RANKING-URL");
        newsUrl = baseUrl + midlet.getAppProperty("AGES-NEWS-URL");
        versionUpUrl = baseUrl + midlet.getAppProperty("AGES-VERSION-UP-URL");

        // Fixed service URLs
        certificationUrl = "http://app.example/game_15th/certification.do";
        appliNewsUrl = "http://app.example/game_15th.applinews";
        resourceUrl = "http://app.example/appli/game_15th/bin/res/";
        ulUrl = "http://app.example/game_15th.ul";

        // Read flags
        paramFlag = false;

        // Any nonzero value turns test mode on in shared state.
        GameContext2.isTestMode = Integer.parseInt(midlet.getAppProperty("AGES-APP-PARAM")) != 0;
        cutinEnabled = Integer.parseInt(midlet.getAppProperty("AGES-CUTIN")) != 0;
    }

    public int getAppVersion()
    {
        return appVersion;
    }

    public int getResVersion()
    {
        return resVersion;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public String getMntUrl()
    {
        return mntUrl;
    }

    public String getMntTrialUrl()
    {
        return mntTrialUrl;
    }

    public String getRankingUrl()
    {
        return rankingUrl;
    }

    public String getNewsUrl()
    {
        return newsUrl;
    }

    public String getBinResUrl()
    {
        return resourceUrl;
    }

    public String getUlUrl()
    {
        return ulUrl;
    }

    public String buildStatsUrl()
    {
        // String.valueOf turns a null certificationUrl, which is the case before loadProperties,
        // into the text "null" instead of letting the buffer constructor throw.
        StringBuffer sb = new StringBuffer(String.valueOf(certificationUrl));
        sb.append("?date=");

        // Format current date as YYYYMMDD
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);

        // Calendar.getInstance uses the default time zone, so the date is the device's local date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Convert the 0-based month to 1-based
        switch (month)
        {
            case 0:
                month = 1;
                break;
            case 1:
                month = 2;
                break;
            case 2:
                month = 3;
                break;
            case 3:
                month = 4;
                break;
            case 4:
                month = 5;
                break;
            case 5:
                month = 6;
                break;
            case 6:
                month = 7;
                break;
            case 7:
                month = 8;
                break;
            case 8:
                month = 9;
                break;
            case 9:
                month = 10;
                break;
            case 10:
                month = 11;
                break;
            case 11:
                month = 12;
                break;
        }

        // Format date as YYYYMMDD
        int dateNumber = year * 10000 + month * 100 + day;
        // Month and day are both below 100, so each fills two decimal digits: month index 11
        // becomes 12 and adds 1200, and day 9 adds 9, so the number ends in 1209.
        sb.append(Integer.toString(dateNumber));

        sb.append("&ver=").append(appVersion);
        // volmax is always the constant 6, not a stored setting.
        sb.append("&volmax=").append(6);

        return sb.toString();
    }

    public String getAppliNewsUrl()
    {
        return appliNewsUrl;
    }

    /**
     * Always false; no field backs it.
     */
    public boolean isActive()
    {
        return false;
    }

    /**
     * Reports the AGES-CUTIN flag read by loadProperties.
     */
    public boolean isUnlocked()
    {
        return cutinEnabled;
    }

    public String getVersionUpUrl()
    {
        return versionUpUrl;
    }
}
