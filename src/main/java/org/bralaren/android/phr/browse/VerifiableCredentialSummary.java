package org.bralaren.android.phr.browse;

import kotlin.jvm.internal.Intrinsics;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential;
import org.bralaren.android.phr.data.user.User;

public final class VerifiableCredentialSummary {
   public VerifiableCredentialSummary(Identifier<EncryptedVerifiableCredential> identifier, Identifier<User>  userIdentifier, VerifiableCredentialSummaryInfo  info) {
      Intrinsics.checkParameterIsNotNull(identifier, "identifier");
      Intrinsics.checkParameterIsNotNull(userIdentifier, "userIdentifier");
      this.identifier = identifier;
      this.userIdentifier = userIdentifier;
      this.info = info;
   }

   public final Identifier<EncryptedVerifiableCredential> getIdentifier() {
      return this.identifier;
   }

   public final VerifiableCredentialSummaryInfo getInfo() {
      return this.info;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof VerifiableCredentialSummary) {
            VerifiableCredentialSummary summary = (VerifiableCredentialSummary)other;
            if (!Intrinsics.areEqual(this.identifier, summary.identifier) || !Intrinsics.areEqual(this.userIdentifier, summary.userIdentifier) || !Intrinsics.areEqual(this.info, summary.info)) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      Identifier identifier = this.identifier;
      int userIdentifierHash = 0;
      int identifierHash;
      if (identifier != null) {
         identifierHash = identifier.hashCode();
      } else {
         identifierHash = 0;
      }

      Identifier userIdentifier = this.userIdentifier;
      if (userIdentifier != null) {
         userIdentifierHash = userIdentifier.hashCode();
      }

      VerifiableCredentialSummaryInfo info = this.info;
      return (identifierHash * 31 + userIdentifierHash) * 31 + (info != null ? info.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "VerifiableCredentialSummary(identifier=" + this.identifier + ", userIdentifier=" + this.userIdentifier + ", info=" + this.info + ")";
   }

   private final Identifier<EncryptedVerifiableCredential> identifier;
   private final VerifiableCredentialSummaryInfo info;
   private final Identifier<User> userIdentifier;
}
