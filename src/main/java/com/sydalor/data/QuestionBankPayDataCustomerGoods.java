package com.sydalor.data;

/**
 * The customer's goods in the pay paper response; none of it is read.
 */
public class QuestionBankPayDataCustomerGoods {
}
