/*
 * Builds a PullRule from a JSON rule object, copying pullModel and pullInterval only when each key
 * is present and not JSON null.
 */
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRuleParser implements EventRuleTransform {
   @Override
   public EventRule transformRule(JSONObject json) throws JSONException {
      PullRule rule = new PullRule();
      // A null json yields a PullRule with both fields null, for which isPullActive returns false.
      if(json != null) {
         if(json.has("pullModel") && !json.isNull("pullModel")) {
            rule.setPullModel(json.getInt("pullModel"));
         }

         if(json.has("pullInterval") && !json.isNull("pullInterval")) {
            rule.setPullInterval(json.getLong("pullInterval"));
         }
      }

      return rule;
   }
}
