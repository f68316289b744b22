package com.fenmevex.sdk.parser.authorization;

import com.google.gson.annotations.SerializedName;

/**
 * The AuthorisationData XML of a signing request; only the text shown to the user is read.
 */
public class AuthorisationData {

  @SerializedName("MetaData")
  private MetaData metaData;

  public MetaData getMetaData() {
    return metaData;
  }

  public static class MetaData {
    @SerializedName("DisplayText")
    private String displayText;

    public String getDisplayText() {
      return displayText;
    }

    public void setDisplayText(String displayText) {
      this.displayText = displayText;
    }
  }
}
