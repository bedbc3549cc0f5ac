/* Article helper of the old news detail screen: pictures fit the screen width. */
$(function () {
    $("img").each(function () {
        this.removeAttribute("width");
        this.removeAttribute("height");
        this.style.maxWidth = "100%";
    });
});
