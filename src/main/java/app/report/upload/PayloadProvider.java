/*
 * Declares one generic accessor whose ReportPayload subtype is chosen by the caller.
 */
package app.report.upload;

public interface PayloadProvider {
  <S extends ReportPayload> S getPayload();
}
