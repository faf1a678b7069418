/*
 * Holds server configuration: the database URLs, image assets, a static welcome text, and an id,
 * URL and validity string that the three-argument constructor sets together. getDatabaseUrl looks
 * up a DatabaseUrl by its DatabaseName, so databaseUrls must be set before that lookup runs.
 */
package eu.tellatro.shared.model;

import eu.tellatro.db.model.DatabaseName;

import java.util.List;

public class ServerConfiguration extends DTO {
  protected List<DatabaseUrl> databaseUrls;
  /**
   * The field is named imageAssetUrls, but its accessors are getImageAssets and setImageAssets.
   */
  protected List<ImageAsset> imageAssetUrls;
  protected String welcomeScreenStaticText;

  protected String id;
  protected String url;
  protected String validity;

  public ServerConfiguration() {
  }

  public ServerConfiguration(final String id, final String url, final String validity) {
    this.id = id;
    this.url = url;
    this.validity = validity;
  }

  public List<DatabaseUrl> getDatabaseUrls() {
    return databaseUrls;
  }

  public void setDatabaseUrls(final List<DatabaseUrl> databaseUrls) {
    this.databaseUrls = databaseUrls;
  }

  public String getId() {
    return id;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  public String getValidity() {
    return validity;
  }

  public void setValidity(final String validity) {
    this.validity = validity;
  }

  public List<ImageAsset> getImageAssets() {
    return imageAssetUrls;
  }

  public void setImageAssets(final List<ImageAsset> imageAssetUrls) {
    this.imageAssetUrls = imageAssetUrls;
  }

  public String getWelcomeScreenStaticText() {
    return welcomeScreenStaticText;
  }

  public void setWelcomeScreenStaticText(String welcomeScreenStaticText) {
    this.welcomeScreenStaticText = welcomeScreenStaticText;
  }

  /**
   * A linear scan returns the first entry whose getName() equals name, or null when none matches.
   * If databaseUrls was never set, as after the no-arg constructor, the for-each throws
   * NullPointerException. The loop variable url shadows the url field.
   */
  public DatabaseUrl getDatabaseUrl(final DatabaseName name) {
    for (DatabaseUrl url : databaseUrls) {
      if (url.getName().equals(name)) {
        return url;
      }
    }
    return null;
  }
}
