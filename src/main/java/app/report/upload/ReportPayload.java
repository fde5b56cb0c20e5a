package app.report.upload;

/**
 * Marker for what a {@link PayloadProvider} hands out.
 */
public interface ReportPayload {
}
