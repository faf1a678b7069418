/*
 * Collects a support request through the nested Builder: user identity, subject and message,
 * client version, OS and device details, the current screen and a free-form string map. The
 * constructor is private, so Builder.build() is the way to create one. Each setter returns the
 * builder for chaining, and each build() copies the builder's current values into a new instance.
 * The class exposes no getters.
 */
package eu.tellatro.shared.model;

import java.util.HashMap;

public class SupportRequestDTO extends DTO {
  private String userName;
  private String userEmail;
  private String subject;
  private String message;
  private String userId;

  private String clientVersion;
  private String clientVersionCode;
  private String clientOSVersion;
  private String clientDeviceType;

  private String screen;
  private HashMap<String, String> otherData;

  /**
   * Each builder field is copied as it stands, so any setter that was never called leaves its
   * field null. otherData is copied as a reference, so later changes to the map passed to
   * setOtherData show through in the built object.
   */
  private SupportRequestDTO(Builder builder) {
    this.userName = builder.userName;
    this.userEmail = builder.userEmail;
    this.subject = builder.subject;
    this.message = builder.message;
    this.userId = builder.userId;
    this.clientVersion = builder.clientVersion;
    this.clientVersionCode = builder.clientVersionCode;
    this.clientOSVersion = builder.clientOSVersion;
    this.clientDeviceType = builder.clientDeviceType;
    this.screen = builder.screen;
    this.otherData = builder.otherData;
  }

  /**
   * A Builder can be reused. Calling build() again after changing some setters gives a second,
   * independent request with the new values. Both requests still share one otherData map unless it
   * was replaced.
   */
  public static class Builder {
    private String userName;
    private String userEmail;
    private String subject;
    private String message;
    private String userId;
    private String clientVersion;
    private String clientVersionCode;
    private String clientOSVersion;
    private String clientDeviceType;
    private String screen;
    private HashMap<String, String> otherData;

    public Builder() {
    }

    public Builder setUserName(String userName) {
      this.userName = userName;
      return this;
    }

    public Builder setUserEmail(String userEmail) {
      this.userEmail = userEmail;
      return this;
    }

    public Builder setSubject(String subject) {
      this.subject = subject;
      return this;
    }

    public Builder setMessage(String message) {
      this.message = message;
      return this;
    }

    public Builder setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    public Builder setClientVersion(String clientVersion) {
      this.clientVersion = clientVersion;
      return this;
    }

    public Builder setClientVersionCode(String clientVersionCode) {
      this.clientVersionCode = clientVersionCode;
      return this;
    }

    public Builder setClientOSVersion(String clientOSVersion) {
      this.clientOSVersion = clientOSVersion;
      return this;
    }

    public Builder setClientDeviceType(String clientDeviceType) {
      this.clientDeviceType = clientDeviceType;
      return this;
    }

    public Builder setScreen(String screen) {
      this.screen = screen;
      return this;
    }

    /**
     * The map reference is stored exactly as given, null included.
     */
    public Builder setOtherData(HashMap<String, String> otherData) {
      this.otherData = otherData;
      return this;
    }

    public SupportRequestDTO build() {
      return new SupportRequestDTO(this);
    }
  }
}
