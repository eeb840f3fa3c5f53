/*
 * Resolves references held in hash-table-like objects. keyFn decides whether a request matches and
 * must return a Boolean. valueFn supplies the owner id for the RangeFactory. buildFlow reads the
 * "table" array from the class named tableName and expands its elements into entries through
 * StepAdapter and flatten. Each entry then goes either to ChainStep when flatten is set, or to
 * EntryRangeMapper for key and value references.
 */
package app.net.host;

import adapters.StepAdapter;
import app.task.ChainStep;
import functions.UnaryFunction;
import model.Callback;
import model.FieldRef;
import model.RequestBase;
import model.TextRequest;
import results.EmptyResult;
import results.FlatResult;
import results.ResultIterators;
import results.ResultMerger;
import results.TextResult;
import runtime.LambdaBase;

public final class TableFlowSource implements ResolverEntry {
   public final LambdaBase keyFn;
   public final LambdaBase valueFn;
   public final String tableName;
   public final String keyColumn;
   public final String valueColumn;
   public final String sortColumn;
   public final boolean flatten;

   public TableFlowSource(String tableName, String keyColumn, String valueColumn, String sortColumn, boolean flatten, UnaryFunction keyFn, UnaryFunction valueFn) {
      this.tableName = tableName;
      this.keyColumn = keyColumn;
      this.valueColumn = valueColumn;
      this.sortColumn = sortColumn;
      this.flatten = flatten;
      // Both functions are cast to LambdaBase, so any other UnaryFunction fails here with
      // ClassCastException.
      this.keyFn = (LambdaBase) keyFn;
      this.valueFn = (LambdaBase) valueFn;
   }

   public final TextResult buildFlow(TextRequest source) {
      FieldRef table = source.readField(this.tableName, "table");
      Callback array = table.valueAsCallback();
      if (array != null) {
         FlatResult entries = ResultMerger.flatten(ResultMerger.mapNotNull(array.elements(), new StepAdapter(10, this)));
         // valueFn must return a Number. Its long value becomes the owner id passed to
         // RangeFactory mode 0.
         long ownerId = ((Number) ((UnaryFunction) this.valueFn).invoke(source)).longValue();
         RangeFactory rangeFn = new RangeFactory(this, ownerId, 0);
         // With flatten set, each entry yields at most one result and nulls are dropped. Otherwise
         // FlatResult expands each entry into zero to two references.
         if (this.flatten) {
            return ResultMerger.mapNotNull(entries, new ChainStep(7, this, rangeFn));
         }

         EntryRangeMapper mapper = new EntryRangeMapper(this, rangeFn, ownerId);
         return new FlatResult(entries, mapper, ResultIterators.iteratorOf);
      } else {
         return EmptyResult.INSTANCE;
      }
   }

   @Override
   public boolean matches(TextRequest request) {
      // Unboxing a null result from keyFn throws NullPointerException.
      return (Boolean) ((UnaryFunction) this.keyFn).invoke(request);
   }

   @Override
   public TextResult resolve(RequestBase base) {
      return this.buildFlow((TextRequest) base);
   }
}
