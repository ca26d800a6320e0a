// Stand-in for the host platform's mobile bill show parameter.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class MobileBillShowParameter extends FormShowParameter {
}
