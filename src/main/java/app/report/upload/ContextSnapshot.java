/*
 * Holds the values that SettingsStore.refresh gathers and SnapshotEncoder writes out as JSON; the
 * fields are package-private and read directly.
 */
package app.report.upload;

/**
 * What the report tells of this install and device, and of the reports sent so far.
 */
public class ContextSnapshot {
  final String installId;
  final String model;
  final int sdk;
  final long lastSent;
  final int sentCount;

  ContextSnapshot(String installId, String model, int sdk, long lastSent, int sentCount) {
    this.installId = installId;
    this.model = model;
    this.sdk = sdk;
    this.lastSent = lastSent;
    this.sentCount = sentCount;
  }
}
