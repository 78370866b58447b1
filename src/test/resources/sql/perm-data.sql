-- existing items p1, p2 of fa_card on app fa; new items n1, n2
-- user grants: u1 holds both, u2 holds only p1, u3 holds both but they are disabled, u4 holds both and n1 already
insert into t_perm_userperm values ('u1', 11, 1001, '1');
insert into t_perm_userperm values ('u2', 12, 1001, '0');
insert into t_perm_userperm values ('u3', 13, 1002, '1');
insert into t_perm_userperm values ('u4', 14, 1001, '0');
insert into t_perm_disfunperm values (13, 1002, 'p1', 'fa_card', 'fa');
insert into t_perm_disfunperm values (13, 1002, 'p2', 'fa_card', 'fa');
insert into t_perm_userpermdetail (fid, fentryid, fpermitemid, fentitytypeid, fbizappid) values
    ('u1', 'ue1', 'p1', 'fa_card', 'fa'), ('u1', 'ue2', 'p2', 'fa_card', 'fa'), ('u2', 'ue3', 'p1', 'fa_card', 'fa'),
    ('u3', 'ue4', 'p1', 'fa_card', 'fa'), ('u3', 'ue5', 'p2', 'fa_card', 'fa'), ('u4', 'ue6', 'p1', 'fa_card', 'fa'),
    ('u4', 'ue7', 'p2', 'fa_card', 'fa'), ('u4', 'ue8', 'n1', 'fa_newcard', 'fa');
-- roles: r1 holds both, r2 holds only p2, r3 holds both and n1 already
insert into t_perm_rolepermdetial (fid, fentryid, fpermitemid, fentitytypeid, fbizappid) values
    ('r1', 're1', 'p1', 'fa_card', 'fa'), ('r1', 're2', 'p2', 'fa_card', 'fa'), ('r2', 're3', 'p2', 'fa_card', 'fa'),
    ('r3', 're4', 'p1', 'fa_card', 'fa'), ('r3', 're5', 'p2', 'fa_card', 'fa'), ('r3', 're6', 'n1', 'fa_newcard', 'fa');
-- business roles: 21 holds both, 22 holds only p1, 23 holds both and n1 already
insert into t_perm_bizroleperm (fid, fentryid, fpermitemid, fentitytypeid, fbizappid) values
    (21, 1, 'p1', 'fa_card', 'fa'), (21, 2, 'p2', 'fa_card', 'fa'), (22, 3, 'p1', 'fa_card', 'fa'),
    (23, 4, 'p1', 'fa_card', 'fa'), (23, 5, 'p2', 'fa_card', 'fa'), (23, 6, 'n1', 'fa_newcard', 'fa');
