package com.sydalor.data;

/**
 * The same reply envelope as ReturnData, under the name exam/continueDoExam.do uses.
 */
public class ReturnDataEx extends ReturnData {
}
