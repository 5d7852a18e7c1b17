package com.lanveria.common;

    public final class R {
        private R() {}
        public static final class string {
            private string() {}
            public static int af_key = 2131623963;
            public static int facebook_app_id = 2131624007;
        }
        public static final class mipmap  {
            private mipmap() {}
        }
    }
