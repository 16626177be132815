<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>gyt 单位管理</title></head>
<body>
<p>欢迎，${name} <a href="#" id="logout">退出登录</a></p>
<ul id="menu"></ul>
<script>
var base = '${indexUrl}';
fetch(base + '/unit_menu').then(function (r) { return r.json(); }).then(function (r) {
    r.o.rows.forEach(function (m) {
        var li = document.createElement('li'), a = document.createElement('a');
        a.href = base + m.url; a.textContent = m.name;
        li.appendChild(a); document.getElementById('menu').appendChild(li);
    });
});
document.getElementById('logout').onclick = function () {
    fetch(base + '/unit_logout').then(function () { location.href = base + '/login'; });
    return false;
};
</script>
</body>
</html>
