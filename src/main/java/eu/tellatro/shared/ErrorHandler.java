/*
 * Single callback that receives a throwable together with a dialog mode and a boolean flag.
 */
package eu.tellatro.shared;

import eu.tellatro.diagnosis.view.DiagnosisDialogView;

public interface ErrorHandler {

    void onError(Throwable throwable, DiagnosisDialogView.DialogMode dialogMode, boolean callJsMethod);
}
