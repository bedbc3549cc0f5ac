/* Article helpers of the old news detail screen: pictures fit the screen width, and SystemCall.toast(text)
   shows a message through the app's "Android" bridge when the page runs inside the app. */
var SystemCall = {
    toast: function (text) {
        if (window.Android && window.Android.getToast) {
            window.Android.getToast(text);
        }
    }
};
$(function () {
    $("img").each(function () {
        this.removeAttribute("width");
        this.removeAttribute("height");
        this.style.maxWidth = "100%";
    });
});
