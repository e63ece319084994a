// Stand-in for the Baidu location SDK, which is not served: the address of a fix (the one field the app reads).
package com.baidu.location;

public class Address {
    public final String address;

    Address(String address) {
        this.address = address;
    }
}
