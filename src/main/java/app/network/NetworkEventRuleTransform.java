/*
 * Turns the "network" event rule JSON into a NetworkEventRule, reading the URL sample list, report
 * period and event threshold. Missing scalars fall back to defaults, and a null object gives a
 * rule with every field at its zero value.
 */
package app.network;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkEventRuleTransform implements EventRuleTransform {

    @Override
    public EventRule transformRule(JSONObject eventRuleObject) throws JSONException {
        NetworkEventRule result = new NetworkEventRule();
        if (eventRuleObject != null) {
            JSONArray urlArray = eventRuleObject.optJSONArray("urlList");
            HashSet<UrlSampleRule> urlList = null;
            // A missing or empty "urlList" leaves urlRules null, which shouldIntercept treats as
            // having no per-URL rules.
            if(urlArray != null && urlArray.length()>0){
                urlList = new HashSet<>();
                for (int i = 0; i != urlArray.length(); i++) {
                    // Outside the try, so an array element that is not an object throws
                    // JSONException out of transformRule.
                    JSONObject urlObject = urlArray.getJSONObject(i);
                    try {
                        // An entry missing "url" or a numeric "sampleRate" throws inside the try
                        // and is skipped. UrlSampleRule keeps identity equality, so duplicate
                        // entries are all kept.
                        urlList.add( new UrlSampleRule( urlObject.getString("url"),
                                urlObject.getDouble("sampleRate")) );
                    }catch (Exception e){ /* empty , not add */}
                }
            }
            result.urlRules = urlList;
            // The default period is TimeUnit.MINUTES.toMillis(1) = 60000 ms; the default threshold
            // of 20 matches getReportThreshold's fallback.
            result.reportPeriodicity = eventRuleObject.optLong("reportPeriodicity", TimeUnit.MINUTES.toMillis(1L));
            result.maxEventCount = eventRuleObject.optInt("maxEventCount", 20);
        }
        return result;
    }
}
