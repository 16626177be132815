<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>gyt 管理后台 - 登录</title></head>
<body>
<h1>gyt 管理后台</h1>
<form id="login">
    <p><label>账号 <input name="account" required></label></p>
    <p><label>密码 <input name="password" type="password" required></label></p>
    <p><label><input name="remember" type="checkbox" value="1"> 记住登录</label></p>
    <p><button type="submit">登录</button></p>
</form>
<script>
document.getElementById('login').onsubmit = function (e) {
    e.preventDefault();
    fetch('${indexUrl}/logined', {method: 'POST', body: new URLSearchParams(new FormData(this))})
        .then(function (r) { return r.json(); })
        .then(function (r) { if (r.s) { location.href = '${indexUrl}/index'; } else { alert(r.m); } });
};
</script>
</body>
</html>
