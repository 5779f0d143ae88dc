// Stand-in for the billing library's TransactionDetails: no store is reached here, and Game reads none of its fields.
package com.anjlab.android.iab.v3;

public class TransactionDetails
{
}
