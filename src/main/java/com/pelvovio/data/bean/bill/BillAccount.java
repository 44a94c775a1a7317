/*
 * Holds an account's balance as an int, with only a getter.
 */
package com.pelvovio.data.bean.bill;

public class BillAccount {

    private int balance;

    public BillAccount() {
    }

    public int getBalance() {
        return balance;
    }

}
