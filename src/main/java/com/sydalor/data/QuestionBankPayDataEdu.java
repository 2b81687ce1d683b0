package com.sydalor.data;

/**
 * The product offered for the pay papers; the same shape as QuestionBankSectionDataEde.
 */
public class QuestionBankPayDataEdu extends QuestionBankSectionDataEde {
}
