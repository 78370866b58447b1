-- Stand-in for the platform's own tables: orgs, entity objects and permissions.
create table if not exists t_org_org (fid bigint primary key, fparentid bigint);
create table if not exists t_meta_entityobject (fid varchar(50) primary key, fnumber varchar(50));
create table if not exists t_perm_userperm (fid varchar(36) primary key, fuserid bigint, forgid bigint, fisincludesuborg char(1));
create table if not exists t_perm_disfunperm (fuserid bigint, forgid bigint, fpermitemid varchar(36), fentitytypeid varchar(50), fbizappid varchar(36));
create table if not exists t_perm_userpermdetail (fid varchar(36), fentryid varchar(36) primary key, fseq int, fcontrolmode int,
    fpermitemid varchar(36), fentitytypeid varchar(50), fbizappid varchar(36), fsource int, fbizroleid bigint,
    fuserid bigint, fdimtype varchar(50), fdimid bigint, fisincludesub char(1));
create table if not exists t_perm_rolepermdetial (fid varchar(36), fentryid varchar(36) primary key, fseq int, fcontrolmode char(1),
    fpermitemid varchar(36), finheritmode char(1), fentitytypeid varchar(50), fbizappid varchar(36));
create table if not exists t_perm_bizroleperm (fid bigint, fentryid bigint primary key, fseq int, fpermitemid varchar(36),
    fentitytypeid varchar(50), fbizappid varchar(36));
