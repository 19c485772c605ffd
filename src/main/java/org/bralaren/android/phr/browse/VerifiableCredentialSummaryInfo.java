package org.bralaren.android.phr.browse;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class VerifiableCredentialSummaryInfo {
   public VerifiableCredentialSummaryInfo(String  title, String date, String description, Set<? extends CredentialType>  types) {
      Intrinsics.checkParameterIsNotNull(title, "title");
      Intrinsics.checkParameterIsNotNull(date, "date");
      Intrinsics.checkParameterIsNotNull(description, "description");
      Intrinsics.checkParameterIsNotNull(types, "types");
      this.title = title;
      this.date = date;
      this.description = description;
      this.types = (Set<CredentialType>) types;
   }

   @Override
   public boolean equals(Object  other) {
      if(this != other) {
         if(other instanceof VerifiableCredentialSummaryInfo) {
            VerifiableCredentialSummaryInfo  info = (VerifiableCredentialSummaryInfo)other;
            if(Intrinsics.areEqual(this.title, info.title) && Intrinsics.areEqual(this.date, info.date) && Intrinsics.areEqual(this.description, info.description) && Intrinsics.areEqual(this.types, info.types)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final String getDate() {
      return this.date;
   }

   public final String getDescription() {
      return this.description;
   }

   public final String getTitle() {
      return this.title;
   }

   public final Set<CredentialType> getTypes() {
      return this.types;
   }

   @Override
   public int hashCode() {
      String  title = this.title;
      int typesHash = 0;
      int titleHash;
      if(title != null) {
         titleHash = title.hashCode();
      } else {
         titleHash = 0;
      }

      String text = this.date;
      int dateHash;
      if(text != null) {
         dateHash = text.hashCode();
      } else {
         dateHash = 0;
      }

      text = this.description;
      int descriptionHash;
      if(text != null) {
         descriptionHash = text.hashCode();
      } else {
         descriptionHash = 0;
      }

      Set  types = this.types;
      if(types != null) {
         typesHash = types.hashCode();
      }

      return ((titleHash * 31 + dateHash) * 31 + descriptionHash) * 31 + typesHash;
   }

   @Override
   public String toString() {
      return "VerifiableCredentialSummaryInfo(title=" + this.title + ", date=" + this.date + ", description=" + this.description + ", types=" + this.types + ")";
   }

   private final String date;
   private final String description;
   private final String title;
   private final Set<CredentialType> types;
}
