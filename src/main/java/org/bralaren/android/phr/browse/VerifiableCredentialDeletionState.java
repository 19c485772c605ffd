package org.bralaren.android.phr.browse;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential;
import org.bralaren.android.phr.data.user.User;

public abstract class VerifiableCredentialDeletionState {
   private VerifiableCredentialDeletionState() {
   }

   // Lets the nested subclasses reach the private constructor.
   public VerifiableCredentialDeletionState(DefaultConstructorMarker marker) {
      this();
   }

   public static final class DeleteVerifiableCredentials extends VerifiableCredentialDeletionState {
      public DeleteVerifiableCredentials(Identifier<User> userId, Set<Identifier<EncryptedVerifiableCredential>>  vcIds, Function1<? super Identifier<EncryptedVerifiableCredential>, Unit> onFailure) {
         super(null);
         Intrinsics.checkParameterIsNotNull(userId, "userId");
         Intrinsics.checkParameterIsNotNull(vcIds, "vcIds");
         Intrinsics.checkParameterIsNotNull(onFailure, "onFailure");
         this.userId = userId;
         this.vcIds = vcIds;
         this.onFailure = (Function1<Identifier<EncryptedVerifiableCredential>, Unit>)(Function1)onFailure;
      }

      public final Function1<Identifier<EncryptedVerifiableCredential>, Unit> getOnFailure() {
         return this.onFailure;
      }

      public final Identifier<User> getUserId() {
         return this.userId;
      }

      public final Set<Identifier<EncryptedVerifiableCredential>> getVerifiableCredentialIds() {
         return this.vcIds;
      }

      private final Function1<Identifier<EncryptedVerifiableCredential>, Unit> onFailure;
      private final Identifier<User> userId;
      private final Set<Identifier<EncryptedVerifiableCredential>> vcIds;
   }

   public static final class Idle extends VerifiableCredentialDeletionState {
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
