/*
 * Wraps a static FileSystemRegistrationSupplier step as an RxJava Function: each input is cast to
 * User, passed to _lambda$getUser$16, then returned unchanged.
 */
package com.amazon.alexa.accessory.registration;

import com.amazon.alexa.accessory.User;

import io.reactivex.rxjava3.functions.Function;

public final class GetUserFunction implements Function {
    public static final GetUserFunction INSTANCE = new GetUserFunction();

    private GetUserFunction() {
    }

    @Override
    public final Object apply(Object obj) throws Throwable {
        // An input that is not a User throws ClassCastException here.
        final User user = (User) obj;
        FileSystemRegistrationSupplier._lambda$getUser$16(user);
        return user;
    }
}
