// Stand-in for the services library's sign-in options (not served here): the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInOptions {
    /** The e-mail scope. */
    public static final Scope b = new Scope("email");
    /** The basic profile scope. */
    static final Scope PROFILE = new Scope("profile");
    /** The default options: the basic profile only. */
    public static final GoogleSignInOptions d = new a().a(PROFILE).c();

    final Set<Scope> scopes;

    GoogleSignInOptions(Set<Scope> scopes) {
        this.scopes = scopes;
    }

    /** Builds sign-in options. */
    public static final class a {
        /** The scopes asked for. */
        public final Set<Scope> a = new HashSet<>();

        a() {
        }

        public a(GoogleSignInOptions options) {
            a.addAll(options.scopes);
        }

        private a a(Scope scope) {
            a.add(scope);
            return this;
        }

        /** Also asks for the e-mail address. */
        public final a b() {
            return a(b);
        }

        public final GoogleSignInOptions c() {
            return new GoogleSignInOptions(new HashSet<>(a));
        }
    }
}
