package org.bralaren.android.phr.browse;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.user.User;

public abstract class RecordDeletionState {
   private RecordDeletionState() {
   }

   // Lets the nested subclasses reach the private constructor.
   public RecordDeletionState(DefaultConstructorMarker marker) {
      this();
   }

   public static final class DeleteRecords extends RecordDeletionState {
      public DeleteRecords(Identifier<User> userId, Set<Identifier<EncryptedFHIRRRecord>>  recordIds, Function1<? super Identifier<EncryptedFHIRRRecord>, Unit> onFailure) {
         super(null);
         Intrinsics.checkParameterIsNotNull(userId, "userId");
         Intrinsics.checkParameterIsNotNull(recordIds, "recordIds");
         Intrinsics.checkParameterIsNotNull(onFailure, "onFailure");
         this.userId = userId;
         this.recordIds = recordIds;
         this.onFailure = (Function1<Identifier<EncryptedFHIRRRecord>, Unit>)(Function1)onFailure;
      }

      public final Function1<Identifier<EncryptedFHIRRRecord>, Unit> getOnFailure() {
         return this.onFailure;
      }

      public final Set<Identifier<EncryptedFHIRRRecord>> getRecordIds() {
         return this.recordIds;
      }

      public final Identifier<User> getUserId() {
         return this.userId;
      }

      private final Function1<Identifier<EncryptedFHIRRRecord>, Unit> onFailure;
      private final Set<Identifier<EncryptedFHIRRRecord>> recordIds;
      private final Identifier<User> userId;
   }

   public static final class Idle extends RecordDeletionState {
      public static final Idle  INSTANCE;

      static {
         Idle idle = new Idle();
         INSTANCE = idle;
      }

      private Idle() {
         super(null);
      }
   }
}
