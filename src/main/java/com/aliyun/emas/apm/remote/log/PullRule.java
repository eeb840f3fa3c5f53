/*
 * An EventRule with a pull model and a pull interval; both are nullable so an absent JSON key
 * stays distinct from a set value.
 */
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.settings.EventRule;

public class PullRule extends EventRule {
   private Integer pullModel;
   private Long pullInterval;

   public void setPullModel(Integer pullModel) {
      this.pullModel = pullModel;
   }

   public Integer getPullModel() {
      return this.pullModel;
   }

   public boolean isPullActive() {
      // Active only when the rule is enabled, pullModel is 1 and pullInterval is above zero; for
      // example, model 1 with interval 0 gives false.
      return !this.isEnable()?false:(this.pullModel != null && this.pullModel.intValue() == 1?(this.pullInterval != null && this.pullInterval.longValue() > 0L?true:false):false);
   }

   public Long getPullInterval() {
      return this.pullInterval;
   }

   public void setPullInterval(Long pullInterval) {
      this.pullInterval = pullInterval;
   }
}
