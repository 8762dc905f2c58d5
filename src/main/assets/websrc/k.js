/* 各页共用：androidJs 接口、提交请求、按文本渲染列表 */
var A=window.androidJs,D=document,U=A.getUserId();
D.head.insertAdjacentHTML('beforeend','<meta name=viewport content="width=device-width,initial-scale=1"><style>body{font:15px sans-serif;margin:0;padding:10px;color:#333}button{font-size:15px;padding:6px 14px;background:#e4393c;color:#fff;border:0;border-radius:4px}button:disabled{background:#aaa}a{color:#06c}ul{list-style:none;padding:0}li{padding:8px 0;border-bottom:1px solid #eee}.p{color:#e4393c;font-size:18px}.c{text-align:center}.k{margin:40px auto;width:240px;padding:50px 0;border-radius:10px;font-size:22px;color:#fff;background:#e4393c}</style>');
function $(i){return D.getElementById(i)}
function J(s){return typeof s=='string'?JSON.parse(s):s||{}}
function T(i,s){$(i).textContent=s==null?'':s}
function post(t,u,d){A.getPostDataInfo(JSON.stringify(d),u,t)}
function L(i,a,f,g){var u=$(i);u.innerHTML='';(a||[]).forEach(function(x,n){var l=D.createElement('li');l.textContent=f(x,n);if(g)l.onclick=function(){g(x)};u.appendChild(l)});if(!u.firstChild)u.innerHTML='<li>暂无数据</li>'}
function C(c){return (c.nickname||'匿名')+'：'+c.content+(c.time?'　'+c.time:'')}
function R(x,n){return (n+1)+'. '+x.nickname+'　'+x.score+'分'}
function prize(t){if(prize.d)return;prize.d=1;post(t,'Game/receivePrize',{user_id:U,lottery_id:A.getLotteryId()})}
