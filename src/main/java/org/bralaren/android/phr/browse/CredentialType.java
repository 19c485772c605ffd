package org.bralaren.android.phr.browse;

public enum CredentialType {
   VERIFIABLE_CREDENTIAL,
   COVID19,
   PRESENTATION_ONLINE,
   PRESENTATION_IN_PERSON
}
